/*
 * Builds a task record from JSON: JsonParseUtils fills the plain fields, then the nested creator
 * and handler users, the voice, the picture count and the report status are parsed by hand. Each
 * nested part has its own try/catch that logs failures, so a missing or malformed part leaves that
 * field as the plain parse set it and the object is still built.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.core.IDObject;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEx extends IDObject{
	/**
	0：未查看；
	1,待处理；
	2:待审核；
	3.已完成
	4.未通过
	*/
	
	static final String Status_NoSee = "0";
	/**
	 * These status codes are strings so they can be compared with JSON string values, and only
	 * Status_Completed is used in this class.
	 */
	static final String Status_ToBeHandle = "1";
	static final String Status_ToBeCheck = "2";
	static final String Status_Completed = "3";
	static final String Status_NoPass = "4";
	
	public String content;
	public long create_time;
	public BaseUser create_user;
	public int status;
	public String pic;//图片
	public int pic_num;//图片数量
	public Voice voice;
	public String type_name;
	public BaseUser deal_user;//处理人
	public String location = "";
	public long end_time;//截止
	public int check_status;
	
	public TaskEx(JSONObject json){
		super(json.optString("id"));
		JsonParseUtils.parse(json, this);
		
		if(json.has("create_user")){
			try {
				JSONObject jo = json.getJSONObject("create_user");
				create_user = new BaseUser(jo.optString("uid"));
				// When the creator is the local user, the name shown is the R.string.wo string in
				// place of the JSON name. The same applies to deal_user below.
				if(create_user.getId().equals(IMKernel.getLocalUser())){
					create_user.name = WUtils.getString(R.string.wo);
				}else{
					create_user.name = jo.optString("name");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(json.has("deal_user")){
			try {
				JSONObject jo = json.getJSONObject("deal_user");
				deal_user = new BaseUser(jo.optString("uid"));
				if(deal_user.getId().equals(IMKernel.getLocalUser())){
					deal_user.name = WUtils.getString(R.string.wo);
				}else{
					deal_user.name = jo.optString("name");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// If there is no "voice" object, getJSONObject throws. The exception is logged and
			// voice keeps whatever the plain parse gave it.
			voice = JsonParseUtils.buildObject(Voice.class, json.getJSONObject("voice"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(json.has("pics")){
			try {
				JSONArray array = json.getJSONArray("pics");
				// pic_num is replaced by the length of the "pics" array, for example 3 for an
				// array of three entries.
				pic_num = array.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(json.has("report_info")){
			try {
				String status = json.getJSONObject("report_info").optString("status");
				// A report_info status of "3" sets status to 4. Any other value, or no value,
				// leaves the parsed status unchanged.
				if(Status_Completed.equals(status)){
					this.status = 4;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Holds one live-video record parsed from JSON. The id comes from "id" and the name is empty. The
 * remaining fields, including start_time, cover, room_id and location, are filled by
 * JsonParseUtils.parse, and the nested "create_user" object is parsed into its own holder.
 */
package com.garbenor.waiqing.xunfang.ui.video;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.model.IdAndName;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo extends IdAndName{

	private static final long serialVersionUID = 1L;
	int status;
	String cover;
	double lat;
	int end_time;
	create_user create_user;
	int end_status;
	int start_time;
	int room_id;
	String url;
	double lng;
	String location;
	
	public static class create_user
	{
		String uid;
		String name;
		String dept_name;
		public create_user(JSONObject jsonObject){
			JsonParseUtils.parse(jsonObject, this);
		}
	}
	
	public VideoInfo(JSONObject json) {
		super(json.optString("id"),"");
		JsonParseUtils.parse(json, this);
		// When "create_user" is missing or is not an object, getJSONObject throws; the exception
		// is only printed and create_user stays null.
		try {
			create_user = new create_user(json.getJSONObject("create_user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Holds one class entry's name, type and status codes, read from JSON. It turns the codes into an
 * exception flag, a main exception code and a localized description whose parts are joined with
 * "、".
 */
package com.garbenor.waiqing.ui.daka.modle;

import android.text.TextUtils;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class XFDakaClassItem {
	String name="";
	List<String> status=new ArrayList<String>();
	String type="";
	public XFDakaClassItem(String name) {
	}
	public XFDakaClassItem(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
		JsonParseUtils.parseStringArray(jo, "status", status);
	}
	
	// status "1" is not counted as an exception
	public boolean hasException() {
		// Code "1" is subtracted once. Example: ["1","5"] gives 2-1=1, so true; ["1"] gives 0, so
		// false; an empty list gives false; ["1","1"] gives 1, so true.
		int exceptionCount=status.size();
		if(status.contains("1")){
			exceptionCount--;
		}
		return exceptionCount==0?false:true;
	}
	/**
	 * Returns the first code other than "1", or "" when there is none.
	 */
	public String getMainExceptionID(){
		if(hasException()){
			for(String exceptionstatus:status){
				if(!exceptionstatus.equals("1")){
					return exceptionstatus;
				}
			}
		}
		return "";
	}
	public String getExceptionDescribe(){
		// Type "3" never gets a description, whatever its status codes.
		if(type.equals("3")){
			return "";
		}else{
			StringBuilder sb=new StringBuilder();
			// Codes 2 and 7 together give one combined time-and-location message, replacing the
			// separate time message and the location message at the end.
			if(status.contains("2")&&status.contains("7")){
				sb.append(WUtils.getString(R.string.daka_timeloc_error));
			}
			if(status.contains("2")&&!status.contains("7")){
				sb.append(WUtils.getString(R.string.daka_time_error));
			}
			if(status.contains("3")){
				// The separator goes only between parts, so the first part has none. Example:
				// ["5","4"] gives the late text, "、", then the leave-early text.
				if(!TextUtils.isEmpty(sb.toString())){
					sb.append("、");
				}
				sb.append(WUtils.getString(R.string.daka_neverdaka));
			}
			if(status.contains("5")){
				if(!TextUtils.isEmpty(sb.toString())){
					sb.append("、");
				}
				sb.append(WUtils.getString(R.string.daka_late));
			}
			if(status.contains("4")){
				if(!TextUtils.isEmpty(sb.toString())){
					sb.append("、");
				}
				sb.append(WUtils.getString(R.string.daka_leave_early));
			}
			if(status.contains("6")){
				if(!TextUtils.isEmpty(sb.toString())){
					sb.append("、");
				}
				sb.append(WUtils.getString(R.string.fun_askleave));
			}
			if(status.contains("7")&&!status.contains("2")){
				if(!TextUtils.isEmpty(sb.toString())){
					sb.append("、");
				}
				sb.append(WUtils.getString(R.string.daka_loc_error));
			}
			return sb.toString();
		}
		
	}
	public String getClassName(){
		return this.name;
	}
}

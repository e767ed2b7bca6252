package com.garbenor.waiqing.settings;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One step of the phone-keeping tutorials: its title, a short description, and the address of
 * its page (content).
 */
public class SafetyDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String title;
	public String desc;
	public String content;
	
	public SafetyDetail(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
}

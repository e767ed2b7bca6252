/*
 * Builds a serializable record from JSON: "package" fills packages and each object in the "step"
 * array becomes a SafetyDetail, kept in array order.
 */
package com.garbenor.waiqing.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafetySoftware implements Serializable{
	private static final long serialVersionUID = 1L;
	public String packages;
	public List<SafetyDetail> step;
	public SafetySoftware(){
		
	}
	/**
	 * A JSONException is caught here, so fields stay set only up to the read that failed; step
	 * stays null if "package" is missing.
	 */
	public SafetySoftware(JSONObject jo){
		try {
			this.packages=jo.getString("package");
			step=new ArrayList<SafetyDetail>();
			JSONArray ja= jo.getJSONArray("step");
			if(ja!=null){
				SafetyDetail sd;
				for(int i=0;i<ja.length();i++){
					JSONObject tmp=ja.getJSONObject(i);
					sd=new SafetyDetail(tmp);
					step.add(sd);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

}

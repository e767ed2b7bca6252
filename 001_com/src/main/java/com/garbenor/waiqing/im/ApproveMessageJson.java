package com.garbenor.waiqing.im;

import org.json.JSONObject;

/**
 * The "json" attribute of an approval-result message: who was approved, the result and details.
 */
public class ApproveMessageJson {

	public boolean agree;
	public String to_uid;
	public String to_uname;
	public String remark;
	public String cost;
	public String typename;
	public String applyinfo;

	public ApproveMessageJson(JSONObject jo){
		if(jo == null){
			jo = new JSONObject();
		}
		// "agree" may come as a boolean or as 1/0.
		agree = jo.optBoolean("agree") || "1".equals(jo.optString("agree"));
		to_uid = jo.optString("to_uid");
		to_uname = jo.optString("to_uname");
		remark = jo.optString("remark");
		cost = jo.optString("cost");
		typename = jo.optString("typename");
		applyinfo = jo.optString("applyinfo");
	}
}

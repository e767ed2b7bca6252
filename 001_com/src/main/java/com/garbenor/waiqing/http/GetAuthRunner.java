package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.model.Auth;

import org.json.JSONObject;

/**
 * HTTP_GetAuth: param 0 the function's id; returns the Auth with the user's view type of it
 * ("view_type": 0 none, 1/4 all, 2/5 subordinates, 3 own).
 */
public class GetAuthRunner extends XHttpRunner{

	public static final String URL = "/index/getauth";

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		rp.add("fun_id", (String)event.getParamAtIndex(0));
		JSONObject jo = doPost(event, URL, rp);
		Auth auth = new Auth();
		auth.setViewType(jo.optInt("view_type"));
		event.addReturnParam(auth);
		event.setSuccess(true);
	}
}

/*
 * Posts the user detail request and parses the reply into a UserDetail for the asked id.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.UserDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP_GetUserDetail: param 0 the user's id, and an optional map of more values; returns the
 * UserDetail.
 */
public class GetUserDetailRunner extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String)event.getParamAtIndex(0);
		RequestParams rp = new RequestParams();
		// The map is found by its type among the params, not by position, so it can sit at any
		// index after the id.
		HashMap<String, String> values = event.findParam(HashMap.class);
		if(values != null){
			for(Map.Entry<String, String> e : values.entrySet()){
				rp.add(e.getKey(), e.getValue());
			}
		}
		rp.add("id", id);
		JSONObject jo = doPost(event, URLUtils.GetUserDetail, rp);
		// The UserDetail is built with the asked id before parsing, so it carries that id even if
		// the reply leaves it out.
		UserDetail ud = new UserDetail(id);
		JsonParseUtils.parse(jo, ud);
		event.addReturnParam(ud);
		event.setSuccess(true);
	}
}

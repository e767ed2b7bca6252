package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Posts the id that is the event's first param (under "id" or the key set), with its values, and
 * returns the reply.
 */
public class SimpleIdRunner extends SimpleBaseRunner {
	
	protected String mIdHttpKey = "id";

	public SimpleIdRunner(String url) {
		super(url);
	}
	
	public SimpleIdRunner setIdHttpKey(String key){
		mIdHttpKey = key;
		return this;
	}
	
	protected RequestParams buildIdParams(Event event){
		RequestParams rp = buildParams(event);
		Object id = event.getParamAtIndex(0);
		if(id instanceof String){
			rp.put(mIdHttpKey, (String)id);
		}
		return rp;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, getUrl(event), buildIdParams(event));
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}

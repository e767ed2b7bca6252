/*
 * Hands the whole JSON reply to the event as its return param; success is set only if doPost
 * returned without throwing.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.Event;

import org.json.JSONObject;

/**
 * Posts the event's values and returns the reply.
 */
public class SimpleRunner extends SimpleBaseRunner {
	
	/**
	 * Without a URL, getUrl posts to the event's code.
	 */
	public SimpleRunner(){
		super(null);
	}

	public SimpleRunner(String url) {
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, getUrl(event), buildParams(event));
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}

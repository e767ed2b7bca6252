/*
 * Looks up one live by the String id found in the event's params and returns the whole JSON reply
 * as the event's return param, leaving parsing to the caller.
 */
package com.garbenor.waiqing.vediolive.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;

import org.json.JSONObject;

/**
 * get a TenxunLive detail
 */
public class GetVedioLiveDetail extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams("id",event.findParam(String.class));
		JSONObject json = doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.VedioLiveDetail, 
				rp);
		event.addReturnParam(json);
		event.setSuccess(true);
	}

}

/*
 * Posts the HashMap found in the event's params as form fields to the add-live path under the app
 * URL, logs the reply and returns its id.
 */
package com.garbenor.waiqing.vediolive.http;

import com.loopj.android.http.RequestParams;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Add a tenxunLive on server
 */
public class AddTenxunLive extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		VedioLiveDebugLog.write("AddLive\u3002\u3002\u3002\u3002\u3002");
		JSONObject json = doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.AddLive, 
				new RequestParams(event.findParam(HashMap.class)));
		VedioLiveDebugLog.write("AddLive result:" + json.toString());
		// optString yields an empty string, not an exception, when the reply lacks id.
		event.addReturnParam(json.optString("id"));
		event.setSuccess(true);
	}

}

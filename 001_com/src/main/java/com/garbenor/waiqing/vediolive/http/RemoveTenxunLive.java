/*
 * Ends a live by posting the HashMap found in the event's params to the end-live path under the
 * app URL; the reply is not read.
 */
package com.garbenor.waiqing.vediolive.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;

import java.util.HashMap;

/**
 * remove a tenxunLive on server
 */
public class RemoveTenxunLive extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.RemoveLive, new RequestParams(event.findParam(HashMap.class)));
		event.setSuccess(true);
	}

}

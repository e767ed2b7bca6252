/*
 * Posts with no params of its own to the sign path and stores the returned SDK values through
 * Constants.saveConstants.
 */
package com.garbenor.waiqing.vediolive.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;
import com.garbenor.waiqing.vediolive.vedioback.Constants;

import org.json.JSONObject;

/**
 * get a tenxun-sign for IMSDK
 */
public class GetTenxunSign extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject json = doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.GetSign, null);
		// optLong and optString fall back to 0 or empty instead of throwing, so missing fields are
		// saved as such.
		Constants.saveConstants(json.optLong("sdkAppId"), json.optLong("accountType"), 
				json.optString("appIdAt3rd"), json.optString("identifier"), json.optString("user_sig"));
		event.setSuccess(true);
	}

}

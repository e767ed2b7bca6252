/*
 * Adds the company id and user from VedioLiveApplication to a request's params as com_id and user,
 * and returns the path unchanged.
 */
package com.garbenor.waiqing.vediolive.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;

/**
 * put some common params
 */
public class HttpCommonParams implements HttpCommonParamsIntercepter{

	@Override
	public String onInterceptAddCommonParams(Event event, String path,
			RequestParams rp) throws Exception {
		// com_id holds what LoginRunner stores from its company lookup.
		rp.add("com_id", VedioLiveApplication.getCompanyID());
		rp.add("user", VedioLiveApplication.getUser_2());
		return path;
	}

}

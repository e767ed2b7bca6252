package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.loopj.android.http.RequestParams;

/**
 * Adds the params every request carries, and may complete the URL; returns the URL to use.
 */
public interface HttpCommonParamsIntercepter {
	public String onInterceptAddCommonParams(Event event,String url,RequestParams rp) throws Exception;
}

package com.garbenor.core.http;

import com.loopj.android.http.RequestParams;

/**
 * Signs a request once all its params are in.
 */
public interface HttpSignInterceptHandler {
	public void onInterceptHttpSign(RequestParams rp);
}

package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Gives the client settings (timeouts) for a request; url is the one the runner asked for,
 * fixUrl the completed one.
 */
public interface HttpClientProvider {
	public AsyncHttpClient buildHttpClient(Event event,String url,String fixUrl,RequestParams params);
}

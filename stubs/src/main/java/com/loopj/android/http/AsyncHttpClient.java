/*
 * Replacement of android-async-http's AsyncHttpClient (com.loopj.android.http), written from the
 * app's callers, which send their requests themselves and take from the client its Apache
 * HttpClient (to shut its connections down) and its connect and response timeouts, kept in that
 * HttpClient's parameters.
 */
package com.loopj.android.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class AsyncHttpClient {

	public static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;

	private final DefaultHttpClient mHttpClient = new DefaultHttpClient();

	public AsyncHttpClient() {
		setTimeout(DEFAULT_SOCKET_TIMEOUT);
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	/** Both the connect and the response timeout, in milliseconds. */
	public void setTimeout(int value) {
		setConnectTimeout(value);
		setResponseTimeout(value);
	}

	public int getConnectTimeout() {
		return HttpConnectionParams.getConnectionTimeout(mHttpClient.getParams());
	}

	public void setConnectTimeout(int value) {
		HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), value);
	}

	public int getResponseTimeout() {
		return HttpConnectionParams.getSoTimeout(mHttpClient.getParams());
	}

	public void setResponseTimeout(int value) {
		HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), value);
	}
}

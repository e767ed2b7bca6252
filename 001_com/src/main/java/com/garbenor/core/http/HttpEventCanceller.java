/*
 * Cancelling the event calls abort on the HTTP request this wraps; DownloadObjectTask registers
 * one before its request is sent.
 */
package com.garbenor.core.http;

import com.garbenor.core.Event;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Cancelling the event aborts the request.
 */
public class HttpEventCanceller implements Event.Canceller {
	
	private final HttpUriRequest mRequest;
	
	public HttpEventCanceller(HttpUriRequest request){
		mRequest = request;
	}

	@Override
	public void cancel() {
		mRequest.abort();
	}
}

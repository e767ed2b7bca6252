/*
 * Carries a numeric error code given at construction and returns it unchanged from getErrorCode.
 */
package com.garbenor.map.impl.google;

import com.garbenor.map.MapException;

public class GMMapException extends MapException{

	private static final long serialVersionUID = 1L;
	private int mErrorCode;
	
	public GMMapException(int errorCode) {
		mErrorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
	
}

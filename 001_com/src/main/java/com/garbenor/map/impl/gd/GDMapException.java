/*
 * A map exception that carries an integer error code, set at construction and returned unchanged.
 */
package com.garbenor.map.impl.gd;

import com.garbenor.map.MapException;

public class GDMapException extends MapException{

	private static final long serialVersionUID = 1L;

	private int mErrorCode;

	public GDMapException(int errorCode) {
		mErrorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}

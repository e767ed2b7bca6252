package com.garbenor.waiqing.locate;

import com.garbenor.core.IDObject;

/**
 * A device or app state change waiting for upload; its id is "time-errorCode".
 */
public class Unusual extends IDObject {

	private static final long serialVersionUID = 1L;

	int mErrorCode;

	public Unusual(String id, int errorCode) {
		super(id);
		mErrorCode = errorCode;
	}

}

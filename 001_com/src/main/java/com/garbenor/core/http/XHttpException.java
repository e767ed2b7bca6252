package com.garbenor.core.http;

import com.garbenor.core.XException;

/**
 * The server answered that the request failed: its error id and message.
 */
public class XHttpException extends XException {
	
	private static final long serialVersionUID = 1L;
	
	private final int mErrorId;

	public XHttpException(int errorId,String message){
		super(message);
		mErrorId = errorId;
	}
	
	public int getErrorId(){
		return mErrorId;
	}
}

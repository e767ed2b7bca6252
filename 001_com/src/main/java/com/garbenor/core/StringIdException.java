/*
 * Turns a string resource id into an exception message when it is built, and keeps the id for
 * callers.
 */
package com.garbenor.core;

/**
 * An XException whose message is a string resource.
 */
public class StringIdException extends XException {
	
	private static final long serialVersionUID = 1L;
	
	private final int mStringId;

	public StringIdException(int stringId){
		// Before XApplication.onCreate has set the application, the message is the id as decimal
		// text, e.g. 42 gives "42".
		super(XApplication.getApplication() == null ? String.valueOf(stringId) : 
			XApplication.getApplication().getString(stringId));
		mStringId = stringId;
	}
	
	public int getStringId(){
		return mStringId;
	}
}

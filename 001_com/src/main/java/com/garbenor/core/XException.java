package com.garbenor.core;

/**
 * An exception whose message is meant to be shown to the user.
 */
public class XException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public XException(String message){
		super(message);
	}
}

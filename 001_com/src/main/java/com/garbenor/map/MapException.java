package com.garbenor.map;

/**
 * Error of a location or map call; each implementation gives its numeric code.
 */
public abstract class MapException extends Exception {

	private static final long serialVersionUID = 1L;

	public abstract int getErrorCode();

}

package com.garbenor.core.http;

import java.util.HashMap;

/**
 * Builds the map of values an HTTP event posts.
 */
public class HttpMapValueBuilder {
	
	private final HashMap<String, String> mValues = new HashMap<String, String>();
	
	public HttpMapValueBuilder put(String key,String value){
		mValues.put(key, value);
		return this;
	}
	
	public HashMap<String, String> build(){
		return mValues;
	}
}

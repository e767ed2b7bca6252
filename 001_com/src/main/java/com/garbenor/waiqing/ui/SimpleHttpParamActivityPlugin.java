/*
 * Holds fixed key/value pairs and copies all of them into the request parameter map on every
 * onAddHttpParam call. A repeated key keeps its last value, and the copied pairs overwrite
 * existing map entries.
 */
package com.garbenor.waiqing.ui;

import java.util.HashMap;

public class SimpleHttpParamActivityPlugin implements HttpParamActivityPlugin{
	private HashMap<String, String> mValues = new HashMap<String, String>();
	public SimpleHttpParamActivityPlugin(String key,String value){
		mValues.put(key, value);
	}
	
	public SimpleHttpParamActivityPlugin addKeyValue(String key,String value){
		mValues.put(key, value);
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		values.putAll(mValues);
	}
}

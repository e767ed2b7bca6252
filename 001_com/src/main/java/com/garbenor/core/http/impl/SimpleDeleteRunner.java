package com.garbenor.core.http.impl;

/**
 * Deletes the record whose id is the event's first param.
 */
public class SimpleDeleteRunner extends SimpleIdRunner {

	public SimpleDeleteRunner(String url) {
		super(url);
	}
	
	public SimpleDeleteRunner setDeleteIdHttpKey(String key){
		setIdHttpKey(key);
		return this;
	}
}

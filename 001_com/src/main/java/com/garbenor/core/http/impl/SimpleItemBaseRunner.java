package com.garbenor.core.http.impl;

/**
 * A runner whose reply is an item of the given class.
 */
public abstract class SimpleItemBaseRunner extends SimpleBaseRunner {
	
	protected Class<?> mItemClass;

	public SimpleItemBaseRunner(String url,Class<?> itemClass) {
		super(url);
		mItemClass = itemClass;
	}
}

/*
 * Wraps one Bundle and returns the builder from each put so calls chain; build returns that same
 * Bundle.
 */
package com.garbenor.waiqing.utils;

import android.os.Bundle;

/**
 * Fills a Bundle in one chained expression.
 */
public class BundleBuilder{
	
	private Bundle mBundle;
	
	public BundleBuilder(){
		this(new Bundle());
	}
	
	public BundleBuilder(Bundle bundle){
		// A null bundle is replaced by an empty one, so later puts never meet null.
		mBundle = bundle == null ? new Bundle() : bundle;
	}
	
	public BundleBuilder putString(String key,String value){
		mBundle.putString(key, value);
		return this;
	}
	
	public BundleBuilder putLong(String key,long value){
		mBundle.putLong(key, value);
		return this;
	}
	
	public BundleBuilder putBoolean(String key,boolean value){
		mBundle.putBoolean(key, value);
		return this;
	}
	
	public Bundle build(){
		return mBundle;
	}
}

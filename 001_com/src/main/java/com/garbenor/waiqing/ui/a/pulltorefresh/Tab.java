/*
 * Describes one tab: its color, its label, the value sent in HTTP requests, and an optional JSON
 * key for its count.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

public final class Tab{
	String mName;
	String mHttpValue;
	String mRetCountJsonKey;
	int mColor;
	public Tab(int color,String name,String httpValue){
		mColor = color;
		mName = name;
		mHttpValue = httpValue;
	}
	
	public Tab setRetCountJsonkey(String key) {
		mRetCountJsonKey = key;
		return this;
	}

	public String getHttpValue() {
		return mHttpValue;
	}
}

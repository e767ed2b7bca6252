/*
 * Describes one extra address book tab: its label, the activity class it opens, and optional
 * extras. setBundle returns this, so calls can be chained.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;

public class TabPlugin {
	
	Class<?>	mClass;
	String		mName;
	Bundle mBundle;
	
	public TabPlugin(String name,Class<?> cls){
		mName = name;
		mClass = cls;
	}
	
	public TabPlugin setBundle(Bundle b){
		mBundle = b;
		return this;
	}
}

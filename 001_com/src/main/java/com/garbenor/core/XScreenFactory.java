package com.garbenor.core;

import android.app.Activity;

/**
 * Builds the screen of an activity from its attribute.
 */
public class XScreenFactory {
	
	public static ActivityScreen wrap(Activity activity,BaseActivity.BaseAttribute ba){
		return new ActivityScreen(activity, ba);
	}
}

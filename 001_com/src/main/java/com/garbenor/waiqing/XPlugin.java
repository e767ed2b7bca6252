package com.garbenor.waiqing;

import android.app.Activity;

/**
 * The entry of a plug-in package PluginManager loads; activity is null for an app-wide plug-in.
 */
public interface XPlugin {
	public void onPluginLoaded(Activity activity);
}

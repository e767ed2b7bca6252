package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

import java.util.HashMap;

/**
 * A plugin that adds its values to the parameters of the activity's HTTP requests.
 */
public interface HttpParamActivityPlugin extends ActivityBasePlugin{
	public void onAddHttpParam(HashMap<String, String> values);
}

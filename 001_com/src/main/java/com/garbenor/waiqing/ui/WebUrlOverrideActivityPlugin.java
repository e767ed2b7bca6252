package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Handles a link of the screen's web page; true when it did.
 */
public interface WebUrlOverrideActivityPlugin extends ActivityBasePlugin{
	public boolean onOverrideUrlLoading(String url);
}

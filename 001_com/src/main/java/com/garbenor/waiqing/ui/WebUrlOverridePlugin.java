package com.garbenor.waiqing.ui;

import android.app.Activity;

import com.garbenor.core.module.AppBaseListener;

/**
 * An app manager that handles links of the web pages of its function; true when it did.
 */
public interface WebUrlOverridePlugin extends AppBaseListener{
	public boolean onOverrideUrlLoading(Activity activity,String url);
}

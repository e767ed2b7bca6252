package com.garbenor.common;

import android.widget.FrameLayout;

import com.garbenor.core.SimpleContentStatusViewProvider;

/**
 * Shows the no-result and fail views over the content of a given FrameLayout.
 */
public class SimpleFrameLayoutContentStatusViewProvider extends SimpleContentStatusViewProvider{
	
	public SimpleFrameLayoutContentStatusViewProvider(FrameLayout container){
		super(container);
	}
}

package com.garbenor.waiqing.ui;

import android.view.View;

/**
 * Puts a view made by a plugin into the screen where the screen wants it.
 */
public interface ViewParentProvider{
	public void onAddView(View v);
}

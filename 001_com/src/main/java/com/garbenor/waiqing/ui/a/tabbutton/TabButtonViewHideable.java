package com.garbenor.waiqing.ui.a.tabbutton;

import android.view.View;

import com.garbenor.waiqing.ui.ViewHideable;

/**
 * Hides and shows the tab button bar, e.g. while the soft keyboard is open.
 */
public class TabButtonViewHideable extends ViewHideable{
	
	public TabButtonViewHideable(View tabButtonListView){
		super(tabButtonListView);
	}
}

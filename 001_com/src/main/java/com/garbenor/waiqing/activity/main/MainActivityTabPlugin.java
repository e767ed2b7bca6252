package com.garbenor.waiqing.activity.main;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds a tab to the main screen; null adds none.
 */
public interface MainActivityTabPlugin extends AppBaseListener{
	public MainTabInfo onLoadTab(MainActivity activity);
}

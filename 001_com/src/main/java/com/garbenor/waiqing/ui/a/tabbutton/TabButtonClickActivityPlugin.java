package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Gets the clicks on the bottom tab buttons; returns true when it handled the click.
 */
public interface TabButtonClickActivityPlugin extends ActivityBasePlugin{
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tbi);
}

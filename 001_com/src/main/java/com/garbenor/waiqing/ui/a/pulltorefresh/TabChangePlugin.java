package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when the tab of a ConfigurationPullToRefreshActivity changes.
 */
public interface TabChangePlugin extends ActivityBasePlugin{
	public void onTabChanged(Tab tab);
}

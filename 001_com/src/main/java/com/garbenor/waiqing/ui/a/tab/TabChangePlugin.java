package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when the selected tab of a SimpleTabAdapter changes.
 */
public interface TabChangePlugin extends ActivityBasePlugin{
	public void onTabChanged(SimpleTabAdapter adapter);
}

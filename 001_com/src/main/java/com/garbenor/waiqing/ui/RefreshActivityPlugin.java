package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Asked to reload the activity's data, e.g. after a filter or date changed.
 */
public interface RefreshActivityPlugin extends ActivityBasePlugin{
	public void onRefresh();
}

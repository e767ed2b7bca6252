package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Asked before a tab loads its data; true stops the load (the plugin may start it later).
 */
public interface RefreshDataInterceptPlugin extends ActivityBasePlugin{
	public boolean onInterceptRefreshData(TabLoadActivityPlugin.TabLoader tabLoader);
}

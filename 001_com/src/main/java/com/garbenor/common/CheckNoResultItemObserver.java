package com.garbenor.common;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;

/**
 * Has the pull-to-refresh list check its "no result" view whenever the item count changes.
 */
public class CheckNoResultItemObserver implements SetBaseAdapter.ItemObserver{
	
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	
	public CheckNoResultItemObserver(PullToRefreshPlugin<?> plugin){
		mPullToRefreshPlugin = plugin;
	}

	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mPullToRefreshPlugin.checkNoResult();
	}
}

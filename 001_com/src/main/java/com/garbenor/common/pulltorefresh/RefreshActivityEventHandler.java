/*
 * Ties one pull-to-refresh plugin, given at construction, to an activity's event handling: after
 * the activity handles an event, only a successful event starts that plugin's refresh, and a
 * failed one leaves the list alone.
 */
package com.garbenor.common.pulltorefresh;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * Reloads the list after the handled event succeeded.
 */
public class RefreshActivityEventHandler implements BaseActivity.ActivityEventHandler{
	
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	
	public RefreshActivityEventHandler(PullToRefreshPlugin<?> plugin){
		mPullToRefreshPlugin = plugin;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			mPullToRefreshPlugin.startRefresh();
		}
	}
}

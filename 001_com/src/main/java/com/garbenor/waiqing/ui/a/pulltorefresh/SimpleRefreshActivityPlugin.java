/*
 * Adapts a pull-to-refresh plugin to RefreshActivityPlugin, so an activity's refresh request
 * simply starts that plugin's refresh.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;

public class SimpleRefreshActivityPlugin implements RefreshActivityPlugin {
	
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	
	public SimpleRefreshActivityPlugin(PullToRefreshPlugin<?> pp) {
		mPullToRefreshPlugin = pp;
	}

	@Override
	public void onRefresh() {
		mPullToRefreshPlugin.startRefresh();
	}

}

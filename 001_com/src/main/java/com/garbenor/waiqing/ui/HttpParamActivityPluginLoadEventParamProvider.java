/*
 * Builds the parameter map for a load event by passing one new map to every
 * HttpParamActivityPlugin attached to the activity, in the order getPlugins returns them. A later
 * plugin that puts an existing key replaces the earlier value.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin.LoadEventParamProvider;
import com.garbenor.core.BaseActivity;

import java.util.HashMap;

public class HttpParamActivityPluginLoadEventParamProvider implements LoadEventParamProvider{
	
	private BaseActivity mActivity;
	
	public HttpParamActivityPluginLoadEventParamProvider(BaseActivity activity){
		mActivity = activity;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> values = new HashMap<String, String>();
		for(HttpParamActivityPlugin ap : mActivity.getPlugins(HttpParamActivityPlugin.class)){
			ap.onAddHttpParam(values);
		}
		return values;
	}

}

package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;

/**
 * Gives a ConfigurationPullToRefreshActivity its title, request and tabs.
 */
public interface PullToRefreshConfigurationCreator extends ActivityBasePlugin{
	public PullToRefreshConfiguration onCreatePullToRefreshConfiguration(BaseActivity activity);
}

package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;

/**
 * Gives a SimpleTabActivity its tabs and their loaders.
 */
public interface TabActivityConfigurationCreator extends ActivityBasePlugin{
	public TabActivityConfiguration onCreateTabActivityConfiguration(BaseActivity activity);
}

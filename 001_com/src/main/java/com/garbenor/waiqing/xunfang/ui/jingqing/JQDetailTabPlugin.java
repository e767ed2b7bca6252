package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunIdBasePlugin;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;

/**
 * Adds a tab to the incident detail screen for the incident of the id; null adds none.
 */
public interface JQDetailTabPlugin extends FunIdBasePlugin{
	public TabLoadActivityPlugin.TabLoader onCreateTab(String id,BaseActivity activity);
}

package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.BaseActivity;

/**
 * Hands a tab button click to the activity's TabButtonClickActivityPlugins.
 */
public class TabButtonActivityPluginListener{
	
	/**
	 * Stops at the first plugin that handles the click and returns true; false when none did.
	 */
	public static boolean notifyTabButtonClickActivityPlugin(BaseActivity activity,
			TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tbi){
		for(TabButtonClickActivityPlugin p : activity.getPlugins(TabButtonClickActivityPlugin.class)){
			if(p.onTabButtonClicked(adapter, tbi)){
				return true;
			}
		}
		return false;
	}
}

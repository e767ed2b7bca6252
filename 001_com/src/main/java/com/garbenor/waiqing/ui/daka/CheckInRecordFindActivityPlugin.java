/*
 * Adds a find tab to a tab bar and handles clicks on it. The constructor adds the tab item.
 * Attaching to an activity registers an ActivityFindReceiver on it. A click on the find tab asks
 * the enclosing XActivityGroup, if there is one, to show Find2Activity.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

public class CheckInRecordFindActivityPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin{

	public CheckInRecordFindActivityPlugin(TabButtonAdapter tabButtonAdapter){
		tabButtonAdapter.addItem(R.string.find, R.drawable.tab_btn_screening);
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerPlugin(new ActivityFindReceiver());
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonInfo tbi) {
		boolean bOk = false;
		if(tbi.getId().equals(WUtils.getString(R.string.find))){
			Activity activity = mActivity.getParent();
			// Without an XActivityGroup parent nothing opens, yet the click still counts as
			// handled.
			if(activity != null && activity instanceof XActivityGroup){
				XActivityGroup group = (XActivityGroup) activity;
				group.showFindActivity(Find2Activity.class);
			}
			bOk = true;
		}
		// Returns false for any tab other than find.
		return bOk;
	}
}

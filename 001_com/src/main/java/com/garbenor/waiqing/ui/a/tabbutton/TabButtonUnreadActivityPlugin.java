package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Shows the function's unread count on one tab button each time the activity comes back.
 */
public class TabButtonUnreadActivityPlugin extends ActivityPlugin<BaseActivity>{
	
	private TabButtonAdapter mAdapter;
	private String mId;
	
	public TabButtonUnreadActivityPlugin(TabButtonAdapter adapter,String id){
		mAdapter = adapter;
		mId = id;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WUtils.updateUnreadUI(mAdapter, mId, WUtils.getFunId(mActivity));
	}
}

/*
 * Plugin that builds its host activity's filter items once on attach and serves that list. It
 * answers a refresh by calling onRefresh on every RefreshActivityPlugin of the activity, ignoring
 * the passed parameters.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityFindReceiver extends ActivityPlugin<BaseActivity> implements FindReceiver {

	/**
	 * Filled only in onAttachActivity; getAllFilterItems returns this same list, not a copy.
	 */
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mFilterItems.addAll(new ListFilterItemsCreatorImpl(activity).createListFilterItems());
	}
	
	@Override
	public List<FilterItem> getAllFilterItems() {
		return mFilterItems;
	}

	@Override
	public void refresh(HashMap<String, DataContext> param) {
		for(RefreshActivityPlugin p:((BaseActivity)mActivity).getPlugins(RefreshActivityPlugin.class)){
			p.onRefresh();
		}
	}

}

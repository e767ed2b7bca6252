/*
 * Adds a back-to-previous-level view to each level of a multi-level user list by wrapping every
 * level adapter in a BackPrevLevelAdapterWrapper, stored by the LevelInfo hash code with the back
 * view hidden. When the level count changes, the second-to-last level shows its back view, and the
 * last level shows it only while the user-info level is visible. This plugin is the click listener
 * for every wrapper, and a click asks the activity to animate away the last level.
 */
package com.garbenor.waiqing.activity;

import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.adapter.wrapper.BackPrevLevelAdapterWrapper;
import com.garbenor.waiqing.ui.UserInfoMultLevelHandler;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class MultiLevelBackLevelActivityPlugin extends ActivityPlugin<BaseUserMultiLevelActivity> implements 
							BaseUserMultiLevelActivity.LevelAdapterModificationPlugin,
							BaseUserMultiLevelActivity.LevelCountPlugin,
							UserInfoMultLevelHandler.UserInfoLevelVisiblePlugin,
							View.OnClickListener{

	/**
	 * Entries are keyed by LevelInfo.hashCode(), so a later level with the same hash replaces the
	 * earlier wrapper.
	 */
	private SparseArray<BackPrevLevelAdapterWrapper> mMapLevelIdToAdapter = new SparseArray<BackPrevLevelAdapterWrapper>();
	private boolean mUserInfoLevelVisible;
	
	@Override
	public BaseAdapter onModificationLevelAdapter(BaseUserMultiLevelActivity.LevelInfo li,
			BaseAdapter adapter) {
		BackPrevLevelAdapterWrapper aw = new BackPrevLevelAdapterWrapper(adapter, this);
		mMapLevelIdToAdapter.put(li.hashCode(), aw);
		aw.setShowBackPrevView(false);
		return aw;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLevelCountChanged() {
		List<BaseUserMultiLevelActivity.LevelInfo> lis = mActivity.getLevelInfos();
		// Example: with three levels, level 2 follows mUserInfoLevelVisible and level 1 shows its
		// back view.
		BaseUserMultiLevelActivity.LevelInfo li = WUtils.getItem(lis.size() - 1, lis);
		if(li != null){
			showBackPrevView(li, mUserInfoLevelVisible);
		}
		BaseUserMultiLevelActivity.LevelInfo left = WUtils.getItem(lis.size() - 2, lis);
		if(left != null){
			showBackPrevView(left, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every wrapper shares this listener, so any back view removes the last level, whichever
		// level it belongs to.
		mActivity.requestAnimateRemoveLastLevel();
	}
	
	@Override
	public void onUserInfoLevelVisibleChange(boolean bVisible) {
		// Kept so that onLevelCountChanged applies the same state to a new last level.
		mUserInfoLevelVisible = bVisible;
		BaseUserMultiLevelActivity.LevelInfo li = mActivity.getLastLevel();
		if(li != null){
			if(bVisible){
				showBackPrevView(li, true);
			}else{
				showBackPrevView(li, false);
			}
		}
	}

	public void showBackPrevView(BaseUserMultiLevelActivity.LevelInfo li,boolean bShow){
		// Levels whose adapter never passed through onModificationLevelAdapter have no wrapper,
		// and the call then does nothing.
		BackPrevLevelAdapterWrapper aw = mMapLevelIdToAdapter.get(li.hashCode());
		if(aw != null){
			aw.setShowBackPrevView(bShow);
		}
	}
}

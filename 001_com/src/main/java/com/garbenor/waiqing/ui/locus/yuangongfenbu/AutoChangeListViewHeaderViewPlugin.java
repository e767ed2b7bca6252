/*
 * Reserves space above the pull-to-refresh list (id prlv) by adding an empty header view, then
 * resizes it when loading stops. The height is 45dp when the listener reports the list should sit
 * higher and 0 otherwise. The listener comes from setMarginListener, and onAttachActivity must run
 * before stopLoadingProgressAnimate because it creates the header.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class AutoChangeListViewHeaderViewPlugin extends ActivityPlugin<BaseActivity> implements LookSubordinatePlugin.LookSubordinateViewAnimateListener{
	@Override
	public void startLoadingProgressAnimate() {
			
	}
	
	private AutoChangeListViewListener listener;
	/**
	 * Looks at the activity first, then its parent; returns this so it can be chained after
	 * construction.
	 */
	public AutoChangeListViewHeaderViewPlugin setMarginListener(Activity regist){
		if(regist instanceof AutoChangeListViewHeaderViewPlugin.AutoChangeListViewListener){
			listener = (AutoChangeListViewHeaderViewPlugin.AutoChangeListViewListener)regist;
		}
		else if(regist.getParent() != null && regist.getParent() instanceof AutoChangeListViewHeaderViewPlugin.AutoChangeListViewListener){
			listener = (AutoChangeListViewHeaderViewPlugin.AutoChangeListViewListener)regist.getParent();
		}
		return this;
	}
	
	public interface AutoChangeListViewListener{
		public boolean whetherHigherListView();
	}
	View headerview;
	ListView listView;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		PullToRefreshAdapterViewBase<ListView> mRefreshView = (PullToRefreshAdapterViewBase<ListView>)activity.findViewById(R.id.prlv);
		
		// The header starts at zero height, so the list looks unchanged until
		// stopLoadingProgressAnimate gives it a height.
		headerview = new View(activity);
		headerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, SystemUtils.dipToPixel(mActivity, 0)));
		
		listView = mRefreshView.getRefreshableView();
		listView.addHeaderView(headerview);
	}

	@Override
	public void stopLoadingProgressAnimate() {
		if(listener != null){
			// Edits the header's existing layout params and sets them again so the list lays the
			// header out with the new height.
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)headerview.getLayoutParams();
			params.height = listener.whetherHigherListView()?SystemUtils.dipToPixel(mActivity, 45):0;
			headerview.setLayoutParams(params);
		}
	}
}

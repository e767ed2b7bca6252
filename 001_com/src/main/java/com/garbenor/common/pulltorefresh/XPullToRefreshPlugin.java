/*
 * Binds the pull-to-refresh base plugin to a list found in the activity's layout when the plugin
 * is attached. Pulls on the widget become pull-down notifications, started refreshes set the
 * widget refreshing, and scroll events are relayed to the activity's ListViewScrollPlugins. A
 * disabled flag blocks both user pulls and started refreshes, except that startRefresh still
 * proceeds when a UI intercepter is set.
 */
package com.garbenor.common.pulltorefresh;

import android.widget.AbsListView;
import android.widget.ListView;

import com.garbenor.common.ListViewScrollPlugin;

import com.garbenor.core.BaseActivity;
import com.garbenor.library.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The pull-to-refresh list of the activity's layout: the PullToRefreshListView with the id
 * prlv, or else a plain ListView with the id android.R.id.list, which then cannot be pulled.
 * The activity's ListViewScrollPlugins hear of the list's scrolling.
 */
public class XPullToRefreshPlugin<T extends BaseActivity> extends PullToRefreshPlugin<T> 
					implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	protected PullToRefreshBase<ListView>	mRefreshView;
	protected ListView						mListView;
	
	private boolean							mIsSettingRefreshing;
	private boolean							mRefreshDisabled;

	@SuppressWarnings("unchecked")
	@Override
	protected void onAttachActivity(T activity) {
		super.onAttachActivity(activity);
		// Looked up first because onCreateListView takes the list from this widget when it is
		// present.
		mRefreshView = (PullToRefreshBase<ListView>)activity.findViewById(R.id.prlv);
		if(mRefreshView != null){
			mRefreshView.setOnRefreshListener(this);
		}
		mListView = onCreateListView();
		if(mListView != null){
			// Only an item click listener set before the plugin is attached is applied here.
			if(mOnItemClickListener != null){
				mListView.setOnItemClickListener(mOnItemClickListener);
			}
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Plugins are looked up on each callback, so ones registered after attaching
					// also get scroll events.
					for(ListViewScrollPlugin p : mActivity.getPlugins(ListViewScrollPlugin.class)){
						p.onScrollStateChanged(view, scrollState);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					for(ListViewScrollPlugin p : mActivity.getPlugins(ListViewScrollPlugin.class)){
						p.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
			// Runs only when a list was found, after its listeners are in place.
			resetAdapter();
		}
	}
	
	protected ListView onCreateListView(){
		if(mRefreshView != null){
			return mRefreshView.getRefreshableView();
		}
		return (ListView)mActivity.findViewById(android.R.id.list);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mRefreshDisabled){
			// A pull does nothing while refresh is off.
			refreshView.onRefreshComplete();
		}else if(!mIsSettingRefreshing){
			// While setRefreshing runs, a refresh callback it triggers is not reported as a user
			// pull.
			notifyPullDownToRefresh();
		}
	}

	@Override
	public ListView getListView() {
		return mListView;
	}
	
	@Override
	public android.view.View getRefreshView() {
		return mRefreshView != null ? mRefreshView : mListView;
	}

	@Override
	public void onStartRefreshImpl() {
		if(mRefreshView != null && !mRefreshDisabled && !mRefreshView.isRefreshing()){
			mIsSettingRefreshing = true;
			try{
				mRefreshView.setRefreshing();
			}finally{
				// Cleared in finally so a throwing setRefreshing does not leave later pulls
				// ignored.
				mIsSettingRefreshing = false;
			}
		}
	}
	
	/** A disabled refresh asks the server only where an intercepter shows the refresh itself. */
	@Override
	public void startRefresh() {
		if(!mRefreshDisabled || mPullToRefreshUIIntercepter != null){
			super.startRefresh();
		}
	}
	
	@Override
	protected void onCompleteRefresh() {
		if(mRefreshView != null){
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public boolean isRefreshing() {
		// Without a PullToRefresh widget the list never counts as refreshing.
		return mRefreshView != null && mRefreshView.isRefreshing();
	}

	@Override
	public void disableRefresh() {
		mRefreshDisabled = true;
	}

	@Override
	public void enableRefresh() {
		mRefreshDisabled = false;
	}

	@Override
	public boolean isRefreshDisabled() {
		// With no PullToRefresh widget refresh counts as disabled, whatever the flag says.
		return mRefreshDisabled || mRefreshView == null;
	}
}

package com.garbenor.waiqing.ui.a.tab;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the list of each tab of a screen: only the selected tab's list shows; a tab loads when
 * it is first selected and again whenever it is marked to refresh.
 */
public class TabLoadActivityPlugin extends ActivityPlugin<BaseActivity> implements TabChangePlugin{
	
	/**
	 * How a tab's list shows loading, no result and failure.
	 */
	public interface EmptyViewProvider{
		public void onAttachTabLoader(TabLoader tabLoader);
		public BaseAdapter onCreateWrapAdapter(BaseAdapter adapter);
		public void setLoadingText(CharSequence cs);
		public void showLoadingView();
		public void hideLoadingView();
		public void setNoResultText(CharSequence cs);
		public void showNoResultView();
		public void hideNoResultView();
		public void setFailText(CharSequence cs);
		public void showFailView();
		public void hideFailView();
	}
	
	/**
	 * The list of one tab: the data adapter (setSetAdapter), optionally shown through another
	 * adapter (setAdapter), and how its pages are fetched (onRefreshData, onLoadMoreData, which
	 * answer with setRefreshData, setLoadMoreData or setRefreshFail).
	 */
	public static abstract class TabLoader implements XEndlessAdapter.OnLoadMoreListener{
		
		private String 					mId;
		private String					mName;
		private boolean					mNeedRefresh = true;
		private boolean					mLoaded;
		private BaseActivity			mActivity;
		@SuppressWarnings("rawtypes")
		private SetBaseAdapter			mSetAdapter;
		private BaseAdapter				mAdapter;
		private XEndlessAdapter			mEndlessAdapter;
		private HideableAdapterWrapper	mHideableAdapter;
		private EmptyViewProvider		mEmptyViewProvider;
		private XHttpPagination			mHttpPagination;
		
		public TabLoader(String id){
			mId = id;
		}
		
		public String getId(){
			return mId;
		}
		
		public String getName(){
			return mName;
		}
		
		public TabLoader setName(String name){
			mName = name;
			return this;
		}
		
		@SuppressWarnings("rawtypes")
		public TabLoader setSetAdapter(SetBaseAdapter adapter){
			mSetAdapter = adapter;
			return this;
		}
		
		@SuppressWarnings("rawtypes")
		public SetBaseAdapter getSetAdapter(){
			return mSetAdapter;
		}
		
		/**
		 * The adapter shown for the data adapter, e.g. one that adds comment rows.
		 */
		public TabLoader setAdapter(BaseAdapter adapter){
			mAdapter = adapter;
			return this;
		}
		
		public TabLoader setEmptyViewProvider(EmptyViewProvider provider){
			mEmptyViewProvider = provider;
			return this;
		}
		
		public void setNeedRefresh(boolean need){
			mNeedRefresh = need;
		}
		
		public boolean isNeedRefresh(){
			return mNeedRefresh;
		}
		
		public BaseActivity getActivity(){
			return mActivity;
		}
		
		public XEndlessAdapter getEndlessAdapter(){
			return mEndlessAdapter;
		}
		
		public XHttpPagination getHttpPagination(){
			return mHttpPagination;
		}
		
		/**
		 * The adapter to put into the screen; hidden until the tab is selected.
		 */
		public BaseAdapter createAdapter(BaseActivity activity){
			mActivity = activity;
			if(mEmptyViewProvider == null){
				mEmptyViewProvider = new SimpleEmptyViewProvider();
			}
			mEmptyViewProvider.onAttachTabLoader(this);
			BaseAdapter shown = mAdapter == null ? mSetAdapter : mAdapter;
			mEndlessAdapter = ((PullToRefreshActivity)activity).onCreateEndlessAdapter(
					mEmptyViewProvider.onCreateWrapAdapter(shown));
			mEndlessAdapter.setOnLoadMoreListener(this);
			mEndlessAdapter.hideBottomView();
			mSetAdapter.registerItemObserver(new TabCheckNoResultItemObserver(this));
			mHideableAdapter = new HideableAdapterWrapper(mEndlessAdapter);
			mHideableAdapter.setIsShow(false);
			return mHideableAdapter;
		}
		
		void setShow(boolean show){
			if(mHideableAdapter != null){
				mHideableAdapter.setIsShow(show);
			}
		}
		
		/**
		 * Loads the first page, unless a RefreshDataInterceptPlugin of the screen stops it.
		 */
		public void requestRefreshData(){
			for(RefreshDataInterceptPlugin p : mActivity.getPlugins(RefreshDataInterceptPlugin.class)){
				if(p.onInterceptRefreshData(this)){
					return;
				}
			}
			mNeedRefresh = false;
			mEmptyViewProvider.hideFailView();
			mEmptyViewProvider.showLoadingView();
			onRefreshData();
		}
		
		public abstract void onRefreshData();
		
		public abstract void onLoadMoreData();
		
		@SuppressWarnings("unchecked")
		public void setRefreshData(List<?> datas,XHttpPagination pagination){
			mLoaded = true;
			mEmptyViewProvider.hideLoadingView();
			mSetAdapter.replaceAll(datas == null ? new ArrayList<Object>() : datas);
			updatePagination(pagination);
			checkNoResult();
		}
		
		@SuppressWarnings("unchecked")
		public void setLoadMoreData(List<?> datas,XHttpPagination pagination){
			mEndlessAdapter.endLoad();
			if(datas != null){
				mSetAdapter.addAll(datas);
			}
			updatePagination(pagination);
		}
		
		public void setRefreshFail(String fail){
			mEmptyViewProvider.hideLoadingView();
			mEndlessAdapter.endLoad();
			mEmptyViewProvider.setFailText(fail);
			mEmptyViewProvider.showFailView();
		}
		
		private void updatePagination(XHttpPagination pagination){
			mHttpPagination = pagination;
			if(pagination == null){
				mEndlessAdapter.hideBottomView();
			}else{
				mEndlessAdapter.showBottomView();
				mEndlessAdapter.setHasMore(pagination.hasMore());
			}
		}
		
		/**
		 * Shows the no-result view while a loaded list is empty.
		 */
		public void checkNoResult(){
			if(mLoaded && mSetAdapter.getCount() == 0){
				mEmptyViewProvider.showNoResultView();
			}else{
				mEmptyViewProvider.hideNoResultView();
			}
		}
		
		@Override
		public void onStartLoadMore(XEndlessAdapter adapter) {
			if(mHttpPagination != null && mHttpPagination.hasMore()){
				onLoadMoreData();
			}else{
				adapter.endLoad();
			}
		}
	}
	
	private List<TabLoader> mTabLoaders = new ArrayList<TabLoader>();
	private String mCurrentTabId;
	
	public void addTabLoader(TabLoader tl){
		mTabLoaders.add(tl);
	}
	
	/**
	 * Puts the list of every tab into the section adapter.
	 */
	public void createWithSectionAdapter(SectionAdapter sa){
		for(TabLoader tl : mTabLoaders){
			sa.addSection(tl.createAdapter(mActivity));
		}
	}
	
	public String getCurrentTabId(){
		return mCurrentTabId;
	}
	
	public TabLoader getTabLoader(String tabId){
		for(TabLoader tl : mTabLoaders){
			if(tl.getId().equals(tabId)){
				return tl;
			}
		}
		return null;
	}
	
	/**
	 * Marks the tab to load again: at once if it is selected, else when it is selected.
	 */
	public void setNeedRefresh(String tabId){
		TabLoader tl = getTabLoader(tabId);
		if(tl != null){
			tl.setNeedRefresh(true);
			if(tabId.equals(mCurrentTabId)){
				tl.requestRefreshData();
			}
		}
	}

	@Override
	public void onTabChanged(SimpleTabAdapter adapter) {
		mCurrentTabId = adapter.getCurrentTabId();
		for(TabLoader tl : mTabLoaders){
			tl.setShow(tl.getId().equals(mCurrentTabId));
		}
		TabLoader current = getTabLoader(mCurrentTabId);
		if(current != null && current.isNeedRefresh()){
			current.requestRefreshData();
		}
	}
}

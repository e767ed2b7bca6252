package com.garbenor.common.pulltorefresh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.SimpleActivityContentStatusViewProvider;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs a list that is loaded by events: a pull down (or startRefresh) asks the refresh listener,
 * wrapped by the activity's PullDownToRefreshPlugins, to push refresh events; when all of them
 * ended the status listeners hear of it and the "no result" view is checked. Scrolling to the
 * load-more row asks the load-more listener for the next page, which is pushed with the
 * pagination that the last page returned. Subclasses supply the list view.
 */
public abstract class PullToRefreshPlugin<T extends BaseActivity> extends ActivityPlugin<T> 
				implements XEndlessAdapter.OnLoadMoreListener{
	
	public static interface PullToRefreshListener{
		public void onPullDownToRefresh();
		
		public void onPullUpToRefresh();
	}
	
	public static interface PullToRefeshStatusListener{
		/** all refresh events of one refresh ended */
		public void onRefreshEventEnd(Event event);
		
		/** one refresh event ended */
		public void onOneRefreshEventEnd(Event event);
		
		public void onBottomLoadEventEnd(Event event);
		
		public void onPullUpLoadEventEnd(Event event);
	}
	
	/**
	 * An activity plugin that may put its own listener in front of the refresh listener, for
	 * example to load something first; it calls the given listener itself when ready.
	 */
	public static interface PullDownToRefreshPlugin extends ActivityBasePlugin{
		public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,PullToRefreshListener listener);
	}
	
	/**
	 * Shows its own progress instead of the pull-to-refresh one when it returns true.
	 */
	public static interface PullToRefreshUIIntercepter{
		public boolean onInterceptPullToRefreshUI();
	}
	
	public static interface AdapterCreatorPlugin extends ActivityBasePlugin{
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,ListAdapter adapter);
	}
	
	public static interface PullToRefreshInitedPlugin extends ActivityBasePlugin{
		public void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin);
	}
	
	public static interface PullToRefreshCompletePlugin extends ActivityBasePlugin{
		public void onPullToRefreshCompleted(PullToRefreshPlugin<?> plugin);
	}
	
	protected XEndlessAdapter					mEndlessAdapter;
	protected AnimatableAdapter					mAnimationAdapter;
	protected ContentStatusViewProvider			mContentStatusViewProvider;
	protected AdapterCreator					mAdapterCreator;
	protected AdapterView.OnItemClickListener	mOnItemClickListener;
	
	private PullToRefreshListener				mPullToRefreshListener;
	private XEndlessAdapter.OnLoadMoreListener	mOnLoadMoreListener;
	private List<PullToRefeshStatusListener>	mStatusListeners = new ArrayList<PullToRefeshStatusListener>();
	private AdapterEmptyChecker					mAdapterEmptyChecker;
	protected PullToRefreshUIIntercepter			mPullToRefreshUIIntercepter;
	
	private List<Event>							mRefreshEvents = new ArrayList<Event>();
	private List<Event>							mWrapEvents = new ArrayList<Event>();
	private Event								mLoadEvent;
	private XHttpPagination						mHttpPagination;
	private boolean								mIsCurrentRequestLoadMore;
	private boolean								mIsRefreshing;
	private boolean								mHasLoaded;
	private boolean								mIsCreateRefresh = true;
	private boolean								mIsScrollToFirstItemWhenClickTitle = true;
	
	private Handler								mHandler = new Handler(Looper.getMainLooper());
	
	private EventManager.OnEventListener mRefreshEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			handleRefreshEventEnd(event);
		}
	};
	
	private EventManager.OnEventListener mLoadEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			handleLoadEventEnd(event);
		}
	};
	
	private EventManager.OnEventListener mWrapEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			if(mWrapEvents.remove(event) && mRefreshEvents.isEmpty() && mWrapEvents.isEmpty() && mIsRefreshing){
				// The wrapped listener pushed no refresh events.
				completeRefresh();
				checkNoResult();
			}
		}
	};
	
	// ----- settings -----
	
	public PullToRefreshPlugin<T> setAdapterCreator(AdapterCreator creator){
		mAdapterCreator = creator;
		return this;
	}
	
	public PullToRefreshPlugin<T> setPullToRefreshListener(PullToRefreshListener listener){
		mPullToRefreshListener = listener;
		return this;
	}
	
	public PullToRefreshPlugin<T> setOnLoadMoreListener(XEndlessAdapter.OnLoadMoreListener listener){
		mOnLoadMoreListener = listener;
		return this;
	}
	
	public PullToRefreshPlugin<T> addPullToRefreshStatusListener(PullToRefeshStatusListener listener){
		if(!mStatusListeners.contains(listener)){
			mStatusListeners.add(listener);
		}
		return this;
	}
	
	public void removePullToRefreshStatusListener(PullToRefeshStatusListener listener){
		mStatusListeners.remove(listener);
	}
	
	public Collection<PullToRefeshStatusListener> getPullToRefreshStatusListeners(){
		return new ArrayList<PullToRefeshStatusListener>(mStatusListeners);
	}
	
	public PullToRefreshPlugin<T> setAdapterEmptyChecker(AdapterEmptyChecker checker){
		mAdapterEmptyChecker = checker;
		return this;
	}
	
	public PullToRefreshPlugin<T> setContentStatusViewProvider(ContentStatusViewProvider provider){
		mContentStatusViewProvider = provider;
		return this;
	}
	
	public ContentStatusViewProvider getContentStatusViewProvider(){
		if(mContentStatusViewProvider == null && mActivity != null){
			mContentStatusViewProvider = onCreateContentStatusViewProvider();
		}
		return mContentStatusViewProvider;
	}
	
	/**
	 * With bDisableRefresh the pull gesture is switched off as well, so only startRefresh loads.
	 */
	public PullToRefreshPlugin<T> setPullToRefreshUIIntercepter(PullToRefreshUIIntercepter intercepter,boolean bDisableRefresh){
		mPullToRefreshUIIntercepter = intercepter;
		if(bDisableRefresh && mActivity != null){
			disableRefresh();
		}
		mDisableRefreshOnAttach = bDisableRefresh;
		return this;
	}
	
	private boolean mDisableRefreshOnAttach;
	
	/**
	 * Whether the activity loads the list when it is created; true unless set otherwise.
	 */
	public PullToRefreshPlugin<T> setIsCreateRefresh(boolean b){
		mIsCreateRefresh = b;
		return this;
	}
	
	public boolean isCreateRefresh(){
		return mIsCreateRefresh;
	}
	
	public PullToRefreshPlugin<T> setIsScrollToFirstItemWhenClickTitle(boolean b){
		mIsScrollToFirstItemWhenClickTitle = b;
		return this;
	}
	
	public boolean isScrollToFirstItemWhenClickTitle(){
		return mIsScrollToFirstItemWhenClickTitle;
	}
	
	public PullToRefreshPlugin<T> setOnItemClickListener(AdapterView.OnItemClickListener l){
		mOnItemClickListener = l;
		ListView lv = mActivity == null ? null : getListView();
		if(lv != null){
			lv.setOnItemClickListener(l);
		}
		return this;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
		ListView lv = getListView();
		if(lv != null){
			lv.setOnItemLongClickListener(listener);
		}
	}
	
	// ----- set up -----
	
	@Override
	protected void onAttachActivity(T activity) {
		super.onAttachActivity(activity);
		if(mContentStatusViewProvider == null){
			mContentStatusViewProvider = onCreateContentStatusViewProvider();
		}
		createAdapter();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(mDisableRefreshOnAttach){
			disableRefresh();
		}
		for(PullToRefreshInitedPlugin p : mActivity.getPlugins(PullToRefreshInitedPlugin.class)){
			p.onPullToRefreshPluginInited(this);
		}
	}
	
	protected ContentStatusViewProvider onCreateContentStatusViewProvider(){
		return new SimpleActivityContentStatusViewProvider(mActivity);
	}
	
	/**
	 * Makes the adapters through the adapter creator; the activity's AdapterCreatorPlugins wrap
	 * the content adapter first. Does nothing without a creator.
	 */
	protected void createAdapter(){
		if(mAdapterCreator == null){
			return;
		}
		ListAdapter adapter = mAdapterCreator.onCreateAdapter();
		for(AdapterCreatorPlugin p : mActivity.getPlugins(AdapterCreatorPlugin.class)){
			adapter = p.onWrapAdapter(this, adapter);
		}
		mEndlessAdapter = mAdapterCreator.onCreateEndlessAdapter(adapter);
		mEndlessAdapter.setOnLoadMoreListener(this);
		// No page has been loaded yet, so there is nothing more to load.
		mEndlessAdapter.hideBottomView();
		mAnimationAdapter = mAdapterCreator.onCreateAnimationAdapter(mEndlessAdapter);
	}
	
	public XEndlessAdapter getEndlessAdapter(){
		return mEndlessAdapter;
	}
	
	public AnimatableAdapter getAnimationAdapter(){
		return mAnimationAdapter;
	}
	
	/**
	 * The adapter the list view shows: the animatable one when there is one.
	 */
	public BaseAdapter getListAdapter(){
		return mAnimationAdapter == null ? mEndlessAdapter : mAnimationAdapter;
	}
	
	public void setAdapter(ListAdapter adapter){
		ListView lv = getListView();
		if(lv != null){
			lv.setAdapter(adapter);
		}
	}
	
	/**
	 * Gives the list view its adapter again.
	 */
	public void resetAdapter(){
		if(mAnimationAdapter != null){
			mAnimationAdapter.setAbsListView(getListView());
		}
		if(getListAdapter() != null){
			setAdapter(getListAdapter());
		}
	}
	
	public View getRefreshView(){
		return getListView();
	}
	
	public abstract ListView getListView();
	
	public void setSelection(int pos){
		ListView lv = getListView();
		if(lv != null){
			lv.setSelection(pos);
		}
	}
	
	public void smoothSetSelection(int pos){
		ListView lv = getListView();
		if(lv != null){
			lv.smoothScrollToPosition(pos);
		}
	}
	
	public void invalidateViews(){
		ListView lv = getListView();
		if(lv != null){
			lv.invalidateViews();
		}
	}
	
	public void post(Runnable r){
		mHandler.post(r);
	}
	
	public void scrollToFirstItem(){
		if(mIsScrollToFirstItemWhenClickTitle){
			onScrollToFirstItem();
		}
	}
	
	protected void onScrollToFirstItem(){
		ListView lv = getListView();
		if(lv != null){
			lv.setSelection(0);
		}
	}
	
	// ----- refresh -----
	
	/** shows the refreshing state of the list view */
	public abstract void onStartRefreshImpl();
	
	public abstract boolean isRefreshing();
	
	public abstract void disableRefresh();
	
	public abstract void enableRefresh();
	
	public abstract boolean isRefreshDisabled();
	
	/** ends the refreshing state of the list view */
	protected void onCompleteRefresh(){
	}
	
	/**
	 * Shows the refreshing state and loads the list again.
	 */
	public void startRefresh(){
		if(mPullToRefreshUIIntercepter == null || !mPullToRefreshUIIntercepter.onInterceptPullToRefreshUI()){
			onStartRefreshImpl();
		}
		notifyPullDownToRefresh();
	}
	
	/**
	 * Drops a refresh or load that is running, then loads again.
	 */
	public void startRefreshCancelPre(){
		cancelRefresh();
		startRefresh();
	}
	
	/**
	 * Asks the refresh listener, through the PullDownToRefreshPlugins, to push the refresh
	 * events; called on a pull down and by startRefresh.
	 */
	protected void notifyPullDownToRefresh(){
		mIsRefreshing = true;
		mIsCurrentRequestLoadMore = false;
		cancelLoadMore();
		PullToRefreshListener listener = mPullToRefreshListener;
		for(PullDownToRefreshPlugin p : mActivity.getPlugins(PullDownToRefreshPlugin.class)){
			listener = p.onWrapPullDownToRefresh(this, listener);
		}
		if(listener != null){
			listener.onPullDownToRefresh();
		}
		if(mRefreshEvents.isEmpty() && mWrapEvents.isEmpty() && 
				(listener == mPullToRefreshListener)){
			// Nothing to wait for.
			completeRefresh();
		}
	}
	
	public Event pushEventRefresh(String code,Object... params){
		Event e = mActivity.pushEventNoProgress(code, params);
		addRefreshEvent(e);
		return e;
	}
	
	/**
	 * Counts the event into the running refresh; the refresh ends when all such events ended.
	 */
	public void addRefreshEvent(Event e){
		if(!mIsRefreshing){
			mIsRefreshing = true;
			mIsCurrentRequestLoadMore = false;
		}
		mRefreshEvents.add(e);
		e.addEventListener(mRefreshEventListener);
	}
	
	/**
	 * Pushes an event that the refresh waits for, whose end goes to the listener only.
	 */
	public Event pushEventWrap(String code,EventManager.OnEventListener listener,Object... params){
		Event e = mActivity.pushEventNoProgress(code, params);
		mWrapEvents.add(e);
		e.addEventListener(listener);
		e.addEventListener(mWrapEventListener);
		return e;
	}
	
	/**
	 * Cancels the refresh events that are running and ends the refreshing state.
	 */
	public void cancelRefresh(){
		List<Event> events = new ArrayList<Event>(mRefreshEvents);
		events.addAll(mWrapEvents);
		mRefreshEvents.clear();
		mWrapEvents.clear();
		for(Event e : events){
			e.removeEventListener(mRefreshEventListener);
			e.removeEventListener(mWrapEventListener);
			AndroidEventManager.getInstance().cancelEvent(e);
		}
		cancelLoadMore();
		if(mIsRefreshing){
			completeRefresh();
		}
	}
	
	private void handleRefreshEventEnd(Event event){
		if(!mRefreshEvents.remove(event)){
			return;
		}
		if(event.isSuccess()){
			mHasLoaded = true;
			updatePagination(event);
			if(mContentStatusViewProvider != null){
				mContentStatusViewProvider.hideFailView();
			}
		}
		onOneRefreshEventEnd(event);
		for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
			l.onOneRefreshEventEnd(event);
		}
		checkRefreshEnd(event);
	}
	
	private void checkRefreshEnd(Event event){
		if(mRefreshEvents.isEmpty() && mWrapEvents.isEmpty() && mIsRefreshing){
			onRefreshEventEnd(event);
			for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
				l.onRefreshEventEnd(event);
			}
			completeRefresh();
			if(!event.isSuccess()){
				onRefreshFail(event);
			}
			checkNoResult();
		}
	}
	
	protected void onRefreshFail(Event event){
		if(mHasLoaded || getListAdapter() == null || getListAdapter().getCount() > 0){
			Toast.makeText(mActivity, R.string.toast_pull_to_refresh_fail, Toast.LENGTH_SHORT).show();
		}else if(mContentStatusViewProvider != null){
			mContentStatusViewProvider.showFailView();
		}
	}
	
	protected void onOneRefreshEventEnd(Event event){
	}
	
	protected void onRefreshEventEnd(Event event){
	}
	
	/**
	 * Ends the refreshing state, whether or not refresh events are still running.
	 */
	public void completeRefresh(){
		mIsRefreshing = false;
		onCompleteRefresh();
		for(PullToRefreshCompletePlugin p : mActivity.getPlugins(PullToRefreshCompletePlugin.class)){
			p.onPullToRefreshCompleted(this);
		}
	}
	
	/**
	 * Whether a refresh is waiting for its events.
	 */
	public boolean isLoading(){
		return mIsRefreshing || mLoadEvent != null;
	}
	
	// ----- load more -----
	
	private void updatePagination(Event event){
		XHttpPagination p = event.findReturnParam(XHttpPagination.class);
		if(p != null){
			mHttpPagination = p;
			if(mEndlessAdapter != null){
				mEndlessAdapter.setHasMore(p.hasMore());
			}
		}else{
			mHttpPagination = null;
			if(mEndlessAdapter != null){
				mEndlessAdapter.hideBottomView();
			}
		}
	}
	
	public XHttpPagination getXHttpPagination(){
		return mHttpPagination;
	}
	
	public boolean isCurrentRequestLoadMore(){
		return mIsCurrentRequestLoadMore;
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		mIsCurrentRequestLoadMore = true;
		if(mOnLoadMoreListener != null){
			mOnLoadMoreListener.onStartLoadMore(adapter);
		}
	}
	
	/**
	 * Pushes the next page's event: the params, then the offset and the pagination of the last
	 * page, unless the params hold that pagination already.
	 */
	public Event pushEventLoad(String code,Object... params){
		cancelLoadMore();
		XHttpPagination p = mHttpPagination;
		Object[] newParams = params == null ? new Object[0] : params;
		if(p != null){
			boolean bHas = false;
			for(Object o : newParams){
				if(o == p){
					bHas = true;
					break;
				}
			}
			if(!bHas){
				Object[] temp = new Object[newParams.length + 2];
				System.arraycopy(newParams, 0, temp, 0, newParams.length);
				temp[newParams.length] = p.getOffset();
				temp[newParams.length + 1] = p;
				newParams = temp;
			}
		}
		mIsCurrentRequestLoadMore = true;
		mLoadEvent = mActivity.pushEventNoProgress(code, newParams);
		mLoadEvent.addEventListener(mLoadEventListener);
		return mLoadEvent;
	}
	
	private void cancelLoadMore(){
		if(mLoadEvent != null){
			mLoadEvent.removeEventListener(mLoadEventListener);
			AndroidEventManager.getInstance().cancelEvent(mLoadEvent);
			mLoadEvent = null;
			if(mEndlessAdapter != null){
				mEndlessAdapter.endLoad();
			}
		}
	}
	
	private void handleLoadEventEnd(Event event){
		if(event != mLoadEvent){
			return;
		}
		mLoadEvent = null;
		if(mEndlessAdapter != null){
			mEndlessAdapter.endLoad();
		}
		if(event.isSuccess()){
			updatePagination(event);
		}else if(mEndlessAdapter != null){
			mEndlessAdapter.setLoadFail();
		}
		onBottomLoadEventEnd(event);
		for(PullToRefeshStatusListener l : getPullToRefreshStatusListeners()){
			l.onBottomLoadEventEnd(event);
		}
		checkNoResult();
	}
	
	protected void onBottomLoadEventEnd(Event event){
	}
	
	// ----- no result -----
	
	/**
	 * Shows the "no result" view when the list is empty, once a refresh has ended; hides it
	 * otherwise.
	 */
	public void checkNoResult(){
		if(mIsRefreshing && !mHasLoaded){
			return;
		}
		if(isAdapterEmpty()){
			showNoResultView();
		}else{
			hideNoResultView();
		}
	}
	
	protected boolean isAdapterEmpty(){
		if(mAdapterEmptyChecker != null){
			return mAdapterEmptyChecker.onCheckAdapterEmpty(this);
		}
		ListAdapter adapter = mEndlessAdapter == null ? null : mEndlessAdapter.getWrappedAdapter();
		return adapter == null || adapter.getCount() <= 0;
	}
	
	public void showNoResultView(){
		if(getContentStatusViewProvider() != null){
			mContentStatusViewProvider.showNoResultView();
		}
	}
	
	public void hideNoResultView(){
		if(getContentStatusViewProvider() != null){
			mContentStatusViewProvider.hideNoResultView();
		}
	}
	
	public void showFailView(){
		if(getContentStatusViewProvider() != null){
			mContentStatusViewProvider.showFailView();
		}
	}
	
	public void hideFailView(){
		if(getContentStatusViewProvider() != null){
			mContentStatusViewProvider.hideFailView();
		}
	}
	
	public void setNoResultText(CharSequence text){
		if(getContentStatusViewProvider() != null){
			mContentStatusViewProvider.setNoResultText(text);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(Event e : new ArrayList<Event>(mRefreshEvents)){
			e.removeEventListener(mRefreshEventListener);
		}
		mRefreshEvents.clear();
		for(Event e : new ArrayList<Event>(mWrapEvents)){
			e.removeEventListener(mWrapEventListener);
		}
		mWrapEvents.clear();
		if(mLoadEvent != null){
			mLoadEvent.removeEventListener(mLoadEventListener);
			mLoadEvent = null;
		}
	}
}

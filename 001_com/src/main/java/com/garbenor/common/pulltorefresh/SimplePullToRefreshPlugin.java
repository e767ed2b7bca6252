/*
 * Connects a pull-to-refresh plugin to one event code. A pull down or a load-more request pushes
 * that event with the provider's param, and when the event ends the plugin's status callbacks hand
 * its List to the adapter. The constructor does all the wiring, and nothing is pushed until
 * setLoadEventCode has given a code. Ends of other events are ignored.
 */
package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;

import java.util.List;

/**
 * Loads a pull-to-refresh list into one SetBaseAdapter: a refresh pushes the load event and
 * replaces the items with the List it returns, the next page adds to them. The event gets the
 * param of the param provider, when there is one.
 */
public class SimplePullToRefreshPlugin extends ActivityPlugin<BaseActivity> implements
							PullToRefreshPlugin.PullToRefreshListener,
							PullToRefreshPlugin.PullToRefeshStatusListener,
							XEndlessAdapter.OnLoadMoreListener{
	
	/**
	 * Asked afresh for every push, so the value can differ between a refresh and the next page;
	 * returning null sends the event without params.
	 */
	public static interface LoadEventParamProvider{
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin);
	}
	
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	@SuppressWarnings("rawtypes")
	private SetBaseAdapter mAdapter;
	private String mLoadEventCode;
	private LoadEventParamProvider mLoadEventParamProvider;
	
	public SimplePullToRefreshPlugin(PullToRefreshPlugin<?> plugin,SetBaseAdapter<?> adapter){
		mPullToRefreshPlugin = plugin;
		mAdapter = adapter;
		// Registers itself for pulls, load-more requests and event ends, so a caller only has to
		// construct it and set the code.
		plugin.setPullToRefreshListener(this);
		plugin.setOnLoadMoreListener(this);
		plugin.addPullToRefreshStatusListener(this);
	}
	
	public SimplePullToRefreshPlugin setLoadEventCode(String code){
		mLoadEventCode = code;
		return this;
	}
	
	public String getLoadEventCode(){
		return mLoadEventCode;
	}
	
	public SimplePullToRefreshPlugin setLoadEventParamProvider(LoadEventParamProvider provider){
		mLoadEventParamProvider = provider;
		return this;
	}
	
	public PullToRefreshPlugin<?> getPullToRefreshPlugin(){
		return mPullToRefreshPlugin;
	}
	
	private Object[] buildParams(){
		// With a provider returning "abc" the params are {"abc"}; with no provider, or one
		// returning null, an empty array is pushed.
		Object param = mLoadEventParamProvider == null ? null : mLoadEventParamProvider.buildLoadEventParam(this);
		return param == null ? new Object[0] : new Object[]{param};
	}

	@Override
	public void onPullDownToRefresh() {
		// A pull before setLoadEventCode pushes nothing.
		if(mLoadEventCode != null){
			mPullToRefreshPlugin.pushEventRefresh(mLoadEventCode, buildParams());
		}
	}

	@Override
	public void onPullUpToRefresh() {
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Same rule as a pull: without a code no page is requested.
		if(mLoadEventCode != null){
			mPullToRefreshPlugin.pushEventLoad(mLoadEventCode, buildParams());
		}
	}
	
	/**
	 * Filters the plugin's event callbacks down to the load event, so results of other events
	 * never reach the adapter.
	 */
	private boolean isMyEvent(Event event){
		return mLoadEventCode != null && event.isEventCode(mLoadEventCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOneRefreshEventEnd(Event event) {
		if(isMyEvent(event) && event.isSuccess()){
			// A successful refresh replaces every item with the returned List; a failed one keeps
			// the items shown.
			mAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		if(isMyEvent(event) && event.isSuccess()){
			// The next page is appended after the items already shown.
			mAdapter.addAll(event.findReturnParam(List.class));
		}
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
}

/*
 * Loads the cached result of one HTTP event before a pull-down refresh runs. The constructor
 * registers the event code for normal caching. onWrapPullDownToRefresh puts this plugin in front
 * of the real refresh listener, so a pull first pushes the event through the just-read cache
 * protocol. When that event ends, onEventRunEnd updates the status views on success and then hands
 * over to the wrapped listener. requestLoadCache instead adds the cache load as a refresh event
 * and starts a real refresh when the result reports no cache.
 */
package com.garbenor.waiqing.http;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullDownToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefeshStatusListener;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefreshListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.waiqing.http.HttpCacheManager.CacheType;

public class PullToRefreshCachePlugin extends ActivityPlugin<PullToRefreshActivity> 
															implements PullDownToRefreshPlugin,
																		PullToRefreshListener,
																		OnEventListener{
	
	private String mEventCode;
	private PullToRefreshListener mWrapListener;
	private ParamsProvider mParamsProvider;
	
	public PullToRefreshCachePlugin(String eventCode){
		mEventCode = eventCode;
		// Registration happens at construction, so the event code is cached before any load is
		// pushed.
		HttpCacheManager.getInstance().registerCacheHttpEventCode(eventCode, CacheType.Normal);
	}
	
	public PullToRefreshCachePlugin setParamsProvider(ParamsProvider pp){
		mParamsProvider = pp;
		return this;
	}
	
	@Override
	public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> lvPlugin, PullToRefreshListener listener) {
		// The real listener is kept and this plugin is returned in its place, so a pull reaches
		// onPullDownToRefresh here first.
		mWrapListener = listener;
		return this;
	}
	
	@Override
	public void onPullDownToRefresh() {
		Event event = internalLoadCache();
		event.addEventListener(this);
	}
	
	public void requestLoadCache(){
		Event event = internalLoadCache();
		((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().addRefreshEvent(event);
		event.addEventListener(new OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				CacheInfo ci = event.findReturnParam(CacheInfo.class);
				// A null CacheInfo leaves the refresh unstarted; only an explicit report of no
				// cache starts one.
				if(ci != null && !ci.hasCache){
					((PullToRefreshActivity)mActivity).startRefresh();
				}
			}
		});
	}
	
	private Event internalLoadCache(){
		// With no provider the event gets null params; otherwise the provider builds them for this
		// plugin on every load.
		return mActivity.pushEventNoProgress(mEventCode, mParamsProvider == null ? null : mParamsProvider.onBuildParams(this)
												,HttpCacheProtocol.getJustReadInstance());
	}

	@Override
	public void onPullUpToRefresh() {
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			
			((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().getContentStatusViewProvider().hideFailView();
			
			for(PullToRefeshStatusListener l : ((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().getPullToRefreshStatusListeners()){
				l.onOneRefreshEventEnd(event);
				l.onRefreshEventEnd(event);
			}
			
			((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().checkNoResult();
		}
		if(mWrapListener != null){
			// hand over to the wrapped listener only after the status checks above
			mWrapListener.onPullDownToRefresh();
			// Cleared after one hand-over, so a later cache load does not fire the real refresh
			// again until the plugin is wrapped anew.
			mWrapListener = null;
		}
	}
	
	/**
	 * Its return value becomes the pushed event's params on each cache load.
	 */
	public interface ParamsProvider{
		public Object onBuildParams(PullToRefreshCachePlugin plugin);
	}
}

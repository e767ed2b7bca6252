/*
 * Adds the last known latitude and longitude to HTTP parameters and runs location requests. A
 * locate starts on attach, and on pull-down when needed; the pull-down refresh of the plugin
 * chosen by setWrapPlugin is held until onGetLocationFinished. For the tab set by
 * setInterceptTabId, a data refresh is held behind a progress dialog until a location result
 * arrives, then requested again with interception off for that one pass. The location listener is
 * cancelled on destroy.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullDownToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefreshListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XLocationManager.LocateParamBuilder;
import com.garbenor.map.XLocationManager.OnGetLocationListener;
import com.garbenor.waiqing.ui.a.tab.RefreshDataInterceptPlugin;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin.TabLoader;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class LocationHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin,
	PullDownToRefreshPlugin,OnGetLocationListener,RefreshDataInterceptPlugin,PullToRefreshListener{
	
	/**
	 * When true, requests have no time-out and no auto-clear, and a pull-down that already has a
	 * location refreshes at once instead of locating again.
	 */
	private boolean mContinueLocate;
	
	private XLocation mCurrentLocation;
	private PullToRefreshListener mWrapListener;
	private PullToRefreshPlugin<?> mWrapPlugin;
	
	private String mInterceptTabId;
	/**
	 * True makes the tab's next refresh wait for a location. onGetLocationFinished sets it to
	 * false so the next onInterceptRefreshData for that tab passes, and that call sets it back to
	 * true.
	 */
	private boolean mIntercept = true;
	private TabLoader mInterceptTabLoader;
	
	public static void startLocate(BaseActivity activity){
		// Starts a locate on every plugin of this type attached to the activity.
		for(LocationHttpParamActivityPlugin p : activity.getPlugins(LocationHttpParamActivityPlugin.class)){
			p.startLocate();
		}
	}
	
	public LocationHttpParamActivityPlugin setContinueLocate(boolean b){
		mContinueLocate = b;
		return this;
	}
	
	public LocationHttpParamActivityPlugin setWrapPlugin(PullToRefreshPlugin<?> plugin){
		mWrapPlugin = plugin;
		return this;
	}
	
	public LocationHttpParamActivityPlugin setInterceptTabId(String tabId){
		mInterceptTabId = tabId;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		startLocate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XLocationManager.cancelLocationListener(this);
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Reads the location manager's last known fix, not mCurrentLocation; with no fix, no lat
		// or lng key is added.
		XLocation l = XLocationManager.getLastKnownLocation();
		if(l != null){
			values.put("lat", String.valueOf(l.getLatitude()));
			values.put("lng", String.valueOf(l.getLongitude()));
		}
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean bSuccess) {
		if(bSuccess){
			mCurrentLocation = location;
		}
		
		// Runs on failure too, so a held pull-down refresh still goes ahead, just without a new
		// fix.
		callWrapPullToRefreshListener();
		if(mInterceptTabLoader != null){
			mActivity.setXProgressText("");
			mActivity.dismissXProgressDialog();
			
			mIntercept = false;
			mInterceptTabLoader.requestRefreshData();
			mInterceptTabLoader = null;
		}
	}
	
	public void startLocate(){
		if(mContinueLocate){
			// Continuous mode passes no time-out (-1) and turns auto-clear off. Single mode turns
			// auto-clear on, keeps the first location and times out after 30 seconds (1000 ms
			// times 30).
			XLocationManager.requestGetLocation(this, new LocateParamBuilder()
			.setAutoClear(!mContinueLocate)
			.setNeedDesc(false).setTimeOut(-1L));
		}else{
			XLocationManager.requestGetLocation(this, new LocateParamBuilder()
			.setAutoClear(!mContinueLocate).setNeedDesc(false).setAutoClearFirstLocation(false)
			.setTimeOut(1000L * 30));
		}
	}

	@Override
	public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,PullToRefreshListener listener) {
		// Only the plugin set by setWrapPlugin is wrapped; every other plugin keeps its own
		// listener.
		if(mWrapPlugin == plugin){
			mWrapListener = listener;
			return this;
		}
		return listener;
	}

	@Override
	public void onPullDownToRefresh() {
		// In continuous mode, with a fix already in hand, the refresh runs at once; otherwise it
		// waits for the new locate to finish.
		if(mContinueLocate && mCurrentLocation != null){
			callWrapPullToRefreshListener();
		}else{
			startLocate();
		}
	}
	
	private void callWrapPullToRefreshListener(){
		if(mWrapListener != null){
			mWrapListener.onPullDownToRefresh();
			mWrapListener = null;
		}
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public boolean onInterceptRefreshData(TabLoader tl) {
		// equals is called on the loader's id, so each tab loader must return a non-null id.
		if(tl.getId().equals(mInterceptTabId)){
			if(mIntercept){
				mInterceptTabLoader = tl;
				mActivity.showXProgressDialog(mActivity.getString(R.string.locating));
				startLocate();
				return true;
			}else{
				mIntercept = true;
			}
		}
		return false;
	}
}

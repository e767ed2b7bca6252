/*
 * Hosts the location tabs as child activities in a title tab pager and ties together a tab
 * manager, a location data manager and a floating search tip plugin. onCreate builds them in a
 * fixed order, and the first registered BaseLocusTabBuildListener can take over or replace each
 * step. Page changes and per-tab counts go to every entry in mPageSelectedListeners, tab manager
 * first. While a load runs, stored locations are cleared, children are told to start their loading
 * state and clicks are blocked. When it stops, the tip and the children are refreshed.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BaseLocusTabActivity extends TitleTabViewPagerActivityGroup implements ActivityBasePlugin,BaseLocusTabDataListener,LookSubordinatePlugin.LookSubordinateLocationListener,LookSubordinatePlugin.SearchSubordinateHttpParamsListener,LookSubordinatePlugin.LookSubordinateViewAnimateListener,MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate{
	
	/**
	 * Only the first listener returned by WQApplication.getManagers is used; when it is null every
	 * step falls back to this class's own onPrePare and create methods.
	 */
	protected BaseLocusTabBuildListener listener = null;
	
	//分支界面对应的Activity管理器
	private BaseLocusTabManager childActivityManager;
	/**
	 * Order matters: the tab manager is added first, and the search tip is appended at the end of
	 * onCreate.
	 */
	protected List<BaseLocusTabPageListener>mPageSelectedListeners;
	protected BaseSubordinateLocationDataManager mSubordinateLocationManager;
	
	protected LocusTabFloatViewTipPlugin searchtip;
	
	/**
	 * False between the start and stop of loading; onClick then lets only the back button through.
	 */
	private boolean canClick = true;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleTabWidth(WUtils.dipToPixel(270));
		
		Collection<BaseLocusTabBuildListener> listeners = WQApplication.getManagers(BaseLocusTabBuildListener.class);
		if(listeners.size() > 0){
			listener = listeners.iterator().next();
		}
		
		mViewTitleRight = WUtils.addImageButtonInRight(getBaseScreen(), R.drawable.nav_btn_search, mTabTitle);
		mViewTitleRight.setOnClickListener(this);
		
		mPageSelectedListeners = new ArrayList<BaseLocusTabPageListener>();
		childActivityManager = createLocusTabManager();
		mPageSelectedListeners.add(childActivityManager);
		
		// The default onPrePareLocusTabManager is empty, so a subclass override or the listener
		// must register at least one child; the indicator width below is divided by the child
		// count.
		if(listener == null || !listener.interruptPrePareLocusTab(this, childActivityManager)){
			onPrePareLocusTabManager(childActivityManager);
		}
		//添加分支界面
		for(Map.Entry<Integer, Class<? extends BaseActivity>>item:childActivityManager.returnChildActivity().entrySet()){
			addTab(item.getKey(), item.getValue());
		}
		// Runs after the addTab loop because each title handler wraps the title view looked up by
		// the tab's id.
		childActivityManager.onInitTabTitleHandler();
		// Sends a count of 0 for each tab so each title shows "0" above its name before any data
		// arrives.
		for(Map.Entry<Integer, Class<? extends BaseActivity>>item:childActivityManager.returnChildActivity().entrySet()){
			notifyActivityDataChanged(item.getKey(), 0);
		}
		
		// Filters that sort locations into tabs must be registered on this manager in
		// onPrePareSubordinateLocationManager or by the listener.
		mSubordinateLocationManager = new BaseSubordinateLocationDataManager(this);
		
		if(listener == null || !listener.interruptpRrepareSubordinateLocationDataManager(this, mSubordinateLocationManager)){
			onPrePareSubordinateLocationManager(mSubordinateLocationManager);
		}		
		
		// Turns the indicator into a bar 2dp high and at least 36dp wide; its color is set per
		// page by the tab manager. Each segment is the 270dp tab width in pixels divided by the
		// tab count, e.g. 3 tabs get a third each.
		mImageViewIndicator.setImageResource(0);
		mImageViewIndicator.setMinimumWidth(WUtils.dipToPixel(36));
		WUtils.setViewLayoutParamsHeight(mImageViewIndicator, WUtils.dipToPixel(2));
		//设置关于Indicator的controller
		setTabIndicatorAnimator(new TabLineIndicatorAnimator(
				new LocusTabLineAnimatorViewProvider(this, SystemUtils.dipToPixel(this, 270) / childActivityManager.returnChildActivity().size()))
			.addAnimatorView(mImageViewIndicator));
		initViewPager();
		
		// When there is no listener or it returns null, the default tip is built from the data
		// manager, which therefore must already exist.
		if(listener != null){
			searchtip = listener.interruptCreateSubordinateViewTip(this, mSubordinateLocationManager);
		}
		if(searchtip == null){
			searchtip = createSearchSubordinateViewTipPlugin();
		}
		
		if(listener == null || !listener.interruptSubordinateViewTipHandler(this, searchtip)){
			onPrePareSubordinateViewTipHandler(searchtip);
		}
		
		// The tip is attached only after its handler step and added as the last page listener, so
		// it sees each page change after the tab manager.
		searchtip.onAttachActivity(this);
		
		mPageSelectedListeners.add(searchtip);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = false;
		ba.mActivityLayoutId = R.layout.locus_realtimereview_activity;
	}
	
	protected BaseLocusTabManager createLocusTabManager(){
		return new BaseLocusTabManager(this, mImageViewIndicator);
	}

	protected void onPrePareLocusTabManager(BaseLocusTabManager locustabManager) {
		//view regist children activity
	}
	
	protected void onPrePareSubordinateLocationManager(BaseSubordinateLocationDataManager mManager) {
		
	}
	protected void onPrePareSubordinateViewTipHandler(LocusTabFloatViewTipPlugin searchtip) {
		
	}
	
	protected LocusTabFloatViewTipPlugin createSearchSubordinateViewTipPlugin(){
		return new LocusTabFloatViewTipPlugin(mSubordinateLocationManager);
	}
	
	public interface BaseLocusTabBuildListener extends AppBaseListener{
		public boolean interruptPrePareLocusTab(BaseLocusTabActivity locusTabActivity,BaseLocusTabManager mBaseLocusTabManager);
		public boolean interruptpRrepareSubordinateLocationDataManager(BaseLocusTabActivity locusTabActivity,BaseSubordinateLocationDataManager mManager);
		public boolean interruptSubordinateViewTipHandler(BaseLocusTabActivity locusTabActivity,LocusTabFloatViewTipPlugin searchtip);
		public LocusTabFloatViewTipPlugin interruptCreateSubordinateViewTip(BaseLocusTabActivity locusTabActivity, BaseSubordinateLocationDataManager mManager);
		public Intent interruptSetLunchActivityIntent(Activity activity);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		for(BaseLocusTabPageListener l : mPageSelectedListeners){
			l.onPageSelected(childActivityManager.returnChildActivity().get(position), position);//很关键，其中子Activity的key是根据坐标获取，那么Activity是按序排列时候才能获取正确的childActivity
		}
		// Each child activity found by its tab title string that implements the page listener is
		// also told, so children react without being registered.
		for(Map.Entry<Integer, Class<? extends BaseActivity>> e : childActivityManager.returnChildActivity().entrySet()){
			Activity ac = getActivity(getString(e.getKey()));
			if(ac != null && ac instanceof BaseLocusTabPageListener){
				((BaseLocusTabPageListener)ac).onPageSelected(childActivityManager.returnChildActivity().get(position), position);
			}
		}
	}
	/**
	 * Called by the data manager whenever a location is filed or a tab is cleared; number is that
	 * tab's new count.
	 */
	protected void notifyActivityDataChanged(Integer id, int number){
		for(BaseLocusTabPageListener l : mPageSelectedListeners){
			l.onPageDataChanged(id, number);
		}
	}

	@Override
	public void locatedSubordinate(LookSubordinatePlugin.SubordinateLocation subordinate) {
		mSubordinateLocationManager.addSubordinateLocation(subordinate);
	}

	@Override
	public void addHttpParams(RequestParams params) {
		searchtip.addHttpParams(params);
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		// Cleaning each tab also resets its title count to 0 through notifyActivityDataChanged.
		for(Map.Entry<Integer, Class<? extends BaseActivity>> item:childActivityManager.returnChildActivity().entrySet()){
			mSubordinateLocationManager.cleanSubordinateLocation(item.getKey());
		}
		searchtip.checkNeedHide();
		canClick = false;
		cleanListViewData();
	}

	@Override
	public void stopLoadingProgressAnimate() {
		// Refreshes the tip for the current page with the newly loaded data, then re-enables
		// clicks and tells each child to stop its loading state.
		searchtip.onPageSelected(childActivityManager.returnChildActivity().get(getCurrentPos()), getCurrentPos());
		canClick = true;
		showListViewDataFromParentActivity();
	}
	
	@Override
	public int calculateMargintop() {
		return searchtip.topMargin();
	}
	
	protected void cleanListViewData(){
		for(int index = 0; index < getPageCount();index++){
			Activity child = getActivity(index);
			if(child instanceof LookSubordinatePlugin.LookSubordinateViewAnimateListener){
				((LookSubordinatePlugin.LookSubordinateViewAnimateListener)child).startLoadingProgressAnimate();
			}
		}
	}
	
	protected void showListViewDataFromParentActivity(){
		for(int index = 0; index < getPageCount();index++){
			Activity child = getActivity(index);
			if(child instanceof LookSubordinatePlugin.LookSubordinateViewAnimateListener){
				((LookSubordinatePlugin.LookSubordinateViewAnimateListener)child).stopLoadingProgressAnimate();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back button is passed through even while loading blocks other clicks.
		if(canClick || mViewBack == v){
			super.onClick(v);
		}
	}
	
	public interface BaseLocusTabPageListener{
		public void onPageSelected(Integer id,int position);
		public void onPageDataChanged(Integer id,int number);
	}
	
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(int index){
		return mSubordinateLocationManager.getSubordinateLocation(index);
	}
	
	/**
	 * Compares the loaded class with each registered child class and returns the first match's
	 * locations; an unmatched or unloadable name gives an empty list, after printing the stack
	 * trace.
	 */
	@Override
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(String canonicalName){
		for(Map.Entry<Integer, Class<? extends BaseActivity>> e : childActivityManager.returnChildActivity().entrySet()){
			try {
				if(e.getValue().equals(Class.forName(canonicalName))){
					return getSubordinateLocation(e.getKey());
				}
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return Collections.emptyList();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The listener may supply the launch intent; otherwise the default opens the subordinate
		// picker with department selection on. Either way the tip's current selection goes in as
		// "data" and the tip's request code routes the result back.
		Intent intent = null;
		if(listener != null){
			intent = listener.interruptSetLunchActivityIntent(this);
		}
		if(intent == null){
			intent =new Intent(this, LocationSubordinateActivity.class);
			intent.putExtra("departselect", true);
			intent.putExtra("name", getString(R.string.locus_realtimereview_searchlocationsubordinate));
		}
		DataContext dc = new DataContext("");
		dc.object = searchtip.getSelectusers();
		intent.putExtra("data", dc);
		startActivityForResult(intent, searchtip.getRequestCode());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is forwarded to the tip.
		searchtip.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Hosts one child activity per ViewPager page, each started from a tab intent registered with
 * addTab before initViewPager runs, which happens on onGetAuthSuccess. Unless isDirectLoad is
 * overridden, the adapter gives each position an empty FrameLayout, and onPageSelected through
 * initCurrentPageView starts the current page's activity and puts its view into that frame. Back
 * presses, activity results and title-right clicks go to the current child activity, and
 * registered title-right views are shown only for the current page. mIntents and mTitles stay
 * index-aligned, and a page's index also yields its local activity id.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class XViewPagerActivityGroup extends XActivityGroup 
										implements ViewPager.OnPageChangeListener{
	
	/**
	 * One intent per page, in page order; WUtils.getActivityId derives each page's local activity
	 * id from it.
	 */
	protected List<Intent>	mIntents = new ArrayList<Intent>();
	/**
	 * Parallel to mIntents; replaceActivity finds a page by indexOf, so with duplicate titles only
	 * the first one matches.
	 */
	protected List<String> mTitles = new ArrayList<String>();
	protected ViewPager	mViewPager;
	protected XYPagerAdapter mAdapter;
	/**
	 * Keyed by child activity hashCode and created on first use; a second registration for the
	 * same activity replaces its earlier view.
	 */
	private SparseArray<View> mMapActivityIdToTitleRightView;
	
	public XViewPagerActivityGroup(){
		super(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected final void addTab(int title, Class<?> cls){
		addTab(getString(title), cls);
	}
	
	protected final void addTab(String title, Class<?> cls){
		addTab(title, new Intent(this, cls));
	}
	
	protected final void addTab(int title, Intent intent){
		addTab(getString(title), intent);
	}
	
	/**
	 * The title is stored first, the extras are merged into the intent before it is stored, and
	 * the hook runs last, so subclasses see the merged intent.
	 */
	protected final void addTab(String title, Intent intent){
		mTitles.add(title);
		onInitTabIntent(title,intent);
		mIntents.add(intent);
		onTabIntentAdded(title, intent);
	}
	
	protected void onTabIntentAdded(String title,Intent intent){
		
	}
	
	/**
	 * The view is hidden at once if its activity is not the current page; onPageSelected switches
	 * visibility after that.
	 */
	public void manageTitleRightButton(View view,Activity activity){
		if (mMapActivityIdToTitleRightView == null) {
			mMapActivityIdToTitleRightView = new SparseArray<View>();
		}
		mMapActivityIdToTitleRightView.put(activity.hashCode(), view);
		if (getCurrentActivity() != activity) {
			view.setVisibility(View.GONE);
		}
		
	}
	
	/** 是否直接加载所有Activity，默认false */
	public boolean isDirectLoad(){
		return false;
	}
	
	/**
	 * Copies the group's launch extras into the tab intent without overwriting keys it already
	 * has. For example, group extras {a:1, b:2} and tab extras {b:5} give {a:1, b:5}. "page" is
	 * then removed so the group's start-page selector never reaches a child.
	 */
	protected void onInitTabIntent(String title,Intent intent){
		if(getIntent()!=null){
			Bundle b = getIntent().getExtras();
			if(b!=null){
				// Keys are removed from a copy so the loop over b.keySet() never changes the
				// bundle it iterates.
				Bundle temp = new Bundle(b);
				for(String key : b.keySet()){
					if(intent.hasExtra(key)){
						temp.remove(key);
					}
				}
				intent.putExtras(temp);
			}
		}
		intent.removeExtra("page");
	}

	/**
	 * Finds a method with this name and a View parameter on the current child through
	 * SystemUtils.getMethod and calls it; any exception is printed and swallowed.
	 */
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		Activity activity = getCurrentActivity();
		if (activity != null) {
			try {
				Method m = SystemUtils.getMethod(activity.getClass(),
						"onTitleRightButtonClicked", View.class);
				if (m != null) {
					m.invoke(activity, view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected Intent getIntent(int nPos){
		return mIntents.get(nPos);
	}
	
	/**
	 * Returns the first page whose action matches, or -1; TextUtils.equals counts two null actions
	 * as equal.
	 */
	public int indexOfIntentByAction(String action){
		int nPos = 0;
		for(Intent i : mIntents){
			if(TextUtils.equals(action,i.getAction())){
				return nPos;
			}
			++nPos;
		}
		return -1;
	}
	
	/**
	 * Gives null for an out-of-range position, including -1 before the pager exists, and for a
	 * page whose child is not started.
	 */
	public Activity getActivity(int pos){
		return pos >= 0 && pos < mIntents.size() ? getLocalActivityManager().getActivity(getActivityId(pos)) : null;
	}
	
	public int getPageCount(){
		return mIntents.size();
	}
	
	@Override
	public Activity getCurrentActivity(){
		return getActivity(getCurrentPos());
	}
	
	public int getCurrentPos(){
		return mViewPager == null ? -1 : mViewPager.getCurrentItem();
	}
	
	protected String getActivityId(int pos){
		return WUtils.getActivityId(getIntent(pos), false);
	}
	
	/**
	 * The view lookup and listener run once, but a new adapter is set on each call. A "page" extra
	 * from 1 to size-1 selects that page; otherwise page 0 is already current, so
	 * onPageSelected(0) is called directly to start its child.
	 */
	protected void initViewPager(){
		if(mViewPager == null){
			mViewPager = (ViewPager) findViewById(R.id.vp);
			// The cast in setCanScroll requires R.id.vp to be a ViewPagerEx; swiping starts out
			// disabled.
			setCanScroll(false);
			
			mViewPager.setOnPageChangeListener(this);
		}
		mAdapter = new XYPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		onViewPagerInited();
		int page = getIntent().getIntExtra("page", 0);
		if(page > 0 && mIntents.size()>page){
			mViewPager.setCurrentItem(page,false);
		}else{
			onPageSelected(0);
		}
	}
	
	protected void onViewPagerInited(){
		
	}

	// ------------------------------------------------------Pager Relative
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * Starts the current child if needed and hides the soft keyboard. Only the view keyed by the
	 * current activity's hashCode becomes visible and every other one is hidden; if no current
	 * activity exists, visibility is left as it is.
	 */
	@Override
	public void onPageSelected(int position) {
		initCurrentPageView();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		if (mMapActivityIdToTitleRightView != null) {
			Activity activity = getCurrentActivity();
			if (activity != null) {
				int length = mMapActivityIdToTitleRightView.size();
				int activity_hash = activity.hashCode();
				for (int i = 0; i < length; i++) {
					int view_key = mMapActivityIdToTitleRightView.keyAt(i);
					if (activity_hash == view_key) {
						mMapActivityIdToTitleRightView.get(view_key).setVisibility(View.VISIBLE);
					} else {
						mMapActivityIdToTitleRightView.get(view_key).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Starts the page's child only if none exists under its id. Its view goes into the page frame
	 * only when the adapter has created that frame and it is still empty; otherwise getView
	 * attaches the started activity's decor view later.
	 */
	public void initCurrentPageView(){
		int curItem = mViewPager.getCurrentItem();
		if(getLocalActivityManager().getActivity(getActivityId(curItem))==null){
			Intent i = getIntent(curItem);
			View v = startChildActivity(getActivityId(curItem), i);
			ViewGroup parent = (ViewGroup) mAdapter.mMapPosToView.get(curItem);
			if(parent != null && parent.getChildCount() == 0){
				parent.addView(v);
			}
			
		}
	}
	
	/**
	 * Other pages stay in the pager with their intents, so their children restart when those pages
	 * are next selected.
	 */
	protected void removeAllActivityExcludeCurrentPage(){
		final int count = getPageCount();
		int curPos = getCurrentPos();
		for(int i=0;i<count;++i){
			if(i != curPos){
				WUtils.destroy(this, getActivityId(i));
				removePageViews(i);
			}
		}
	}

	/**
	 * initCurrentPageView restarts only the current page, so a replaced page that is not current
	 * starts when it is next selected.
	 */
	public void replaceActivity(String title,Intent intent){
		int pos = mTitles.indexOf(title);
		if(pos >= 0){
			WUtils.destroy(this, getActivityId(pos));
			removePageViews(pos);
			
			onInitTabIntent(title,intent);
			mIntents.set(pos, intent);
			initCurrentPageView();
		}
	}
	
	/**
	 * Positions the adapter has never instantiated have no frame and are skipped.
	 */
	public void removePageViews(int pos){
		ViewGroup parent = (ViewGroup) mAdapter.mMapPosToView.get(pos);
		if(parent != null){
			parent.removeAllViews();
		}
	}
	
	/**
	 * getDeclaredMethod finds only a method declared by the child's own class, not an inherited
	 * one; otherwise the exception is printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity(mViewPager.getCurrentItem());
		if (activity != null) {
			try {
				Method m = activity.getClass().getDeclaredMethod("onActivityResult",int.class,int.class,Intent.class);
				m.setAccessible(true);
				m.invoke(activity, requestCode,resultCode,data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onGetAuthSuccess(int view_type) {
		super.onGetAuthSuccess(view_type);
		initViewPager();
	}
	
	protected void setCanScroll(boolean bScroll){
		if(mViewPager != null){
			((ViewPagerEx)mViewPager).setCanScroll(bScroll);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mViewPager != null){
			Activity activity = getActivity(mViewPager.getCurrentItem());
			if(activity == null){
				super.onBackPressed();
			}else{
				activity.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Keeps one view per position for the adapter's lifetime: destroyItem only hides it, and
	 * instantiateItem reuses it and shows it again.
	 */
	protected class XYPagerAdapter extends PagerAdapter {
		
		private SparseArray<View> mMapPosToView = new SparseArray<View>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mMapPosToView.get(position).setVisibility(View.GONE);
		}

		
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			
			View v = mMapPosToView.get(position);
			if(v == null){
				v = getView(position);
				mMapPosToView.put(position, v);
				
				// A direct-load view may already have a parent, so it is not added twice.
				if(v.getParent() == null){
					container.addView(v);
				}
			}
			v.setVisibility(View.VISIBLE);
			
			return v;
		}
		
		/**
		 * With direct load the child starts at once. Otherwise it returns a frame that holds the
		 * child's decor view if the child is running and detached, or an empty frame for
		 * initCurrentPageView to fill.
		 */
		protected View getView(int nPos){
			View view;
			if(isDirectLoad()){
				Intent i = getIntent(nPos);
				view = startChildActivity(getActivityId(nPos), i);
			}else{
				FrameLayout layout = new FrameLayout(XViewPagerActivityGroup.this);
				view = layout;
				Activity activity = getLocalActivityManager().getActivity(getActivityId(nPos));
				if (activity != null && activity.getWindow().getDecorView().getParent() == null) {
					layout.addView(activity.getWindow().getDecorView());
				}
			}
			return view;
		}

		@Override
		public int getCount() {
			return mIntents.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
		
	}
}

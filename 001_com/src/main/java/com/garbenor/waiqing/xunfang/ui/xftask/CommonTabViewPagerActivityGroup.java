/*
 * Hosts a pager of activities under a white strip of equal-width title tabs, with an indicator
 * that follows the selected page. Each added tab intent also inflates a title view. onPreDraw
 * builds the indicator animator once the strip has a measured width, and rebuilds the line
 * animator whenever the per-tab width changes. Selecting a page animates the indicator, marks the
 * matching title selected and can swap the indicator image per tab id. Clicking a title moves the
 * pager to that title's index.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.ui.a.tab.SimpleTabIndicatorAnimator;
import com.garbenor.waiqing.ui.a.tab.TabIndicatorAnimator;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;

import java.util.HashMap;

public class CommonTabViewPagerActivityGroup extends XViewPagerActivityGroup
							implements ViewTreeObserver.OnPreDrawListener{
	
	protected ImageView mImageViewIndicator;
	protected LinearLayout mTabWidget;
	protected View mViewBottomLine;
	protected View mTabtitle;

	/**
	 * Optional per-tab indicator images keyed by tab id, which is the title text; it is created on
	 * the first setTabIndicatorResId call, and while it stays null onPageSelected leaves the
	 * indicator image alone.
	 */
	private HashMap<String, Integer> mMapTabIdToIndicatorResId;
	/**
	 * Title TextViews keyed by their tab text; a repeated text overwrites the earlier entry.
	 */
	private HashMap<String, TextView> mMapIdToTitleTextView=new HashMap<String, TextView>();
	
	private ColorStateList mTabTextColor;
	
	private TabIndicatorAnimator mTabIndicatorAnimator;
	private int mTabIndicatorDefaultResId;
	private boolean mUseLineIndicator;
	/**
	 * Per-tab width the current line animator was built for; it stays zero until the first
	 * pre-draw with a usable width.
	 */
	private int mLineIndicatorTabWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabtitle=(FrameLayout) findViewById(R.id.tab);
		mTabtitle.setBackgroundColor(Color.WHITE);
		mTabWidget=(LinearLayout) findViewById(R.id.viewTab);
		// Indicator setup waits for pre-draw because the strip's measured width is only known
		// after layout.
		mTabWidget.getViewTreeObserver().addOnPreDrawListener(this);
		
		mTabTextColor=getResources().getColorStateList(R.color.task_tab_waitehandle_selectcolor);
		mImageViewIndicator=(ImageView) findViewById(R.id.ivIndicator);
		mViewBottomLine = findViewById(R.id.viewBottomLine);
		
		// Indicator is a plain line in the selected tab text color
		mImageViewIndicator.setImageResource(0);
		mImageViewIndicator.setBackgroundColor(mTabTextColor.getColorForState(new int[]{android.R.attr.state_selected}, 0));

		mImageViewIndicator.setMinimumWidth(WUtils.dipToPixel(36));
		WUtils.setViewLayoutParamsHeight(mImageViewIndicator, WUtils.dipToPixel(2));
		// A line animator is built in onPreDraw from the measured tab width, so the fallback there
		// only runs if an animator is later set to null.
		mUseLineIndicator = true;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId=R.layout.task_activity_viewpager_commontab;
	}
	
	public void setTabIndicatorAnimator(TabIndicatorAnimator animator){
		// A custom animator turns off the line indicator, so onPreDraw keeps this animator instead
		// of replacing it.
		mUseLineIndicator = false;
		mTabIndicatorAnimator = animator;
	}
	
	public void setTabIndicatorResId(String tabId,int resId){
		if(mMapTabIdToIndicatorResId == null){
			mMapTabIdToIndicatorResId = new HashMap<String, Integer>();
		}
		mMapTabIdToIndicatorResId.put(tabId, resId);
	}
	
	public void setTitleTabWidth(int width){
		WUtils.setViewLayoutParamsWidth(mTabWidget, width);
		View viewIndicator = findViewById(R.id.viewIndicator);
		WUtils.setViewLayoutParamsWidth(viewIndicator, width);
		View viewTabBg = findViewById(R.id.viewTabBg);
		if(viewTabBg != null)
			viewTabBg.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public boolean isDirectLoad() {
		return true;
	}
	
	@Override
	protected void initViewPager() {
		// With a single page the tab strip is hidden, and titles registered so far are set to
		// 20sp.
		if(getPageCount() == 1){
			mTabtitle.setVisibility(View.GONE);
			
			for(TextView v : mMapIdToTitleTextView.values()){
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
		}else{
			mTabtitle.setVisibility(View.VISIBLE);
		}
		
		super.initViewPager();
		
		((ViewPagerEx)mViewPager).setUseDisallowInterceptTouch(false);
	}
	
	public boolean isAddBackView() {
		return true;
	}
	
	@Override
	protected void onTabIntentAdded(String text, Intent intent) {
		super.onTabIntentAdded(text, intent);
		// Every tab intent also adds a title view, so strip child indexes follow the order in
		// which intents are added.
		addTabWidget(text);
	}
	
	@Override
	public boolean onPreDraw() {
		if(mUseLineIndicator){
			int count = getPageCount();
			// Example: a 720px strip with 3 pages gives 240; later draws that still give 240 reuse
			// the animator, and a zero width or zero pages skips setup.
			int tabWidth = count > 0 ? mTabWidget.getMeasuredWidth()/count : 0;
			if(tabWidth > 0 && tabWidth != mLineIndicatorTabWidth){
				mLineIndicatorTabWidth = tabWidth;
				// The new animator starts at the current page so the line lines up after a
				// rebuild.
				mTabIndicatorAnimator = new TabLineIndicatorAnimator(new CommonTabLineAnimatorViewProvider(this,tabWidth)).addAnimatorView(mImageViewIndicator);
				mTabIndicatorAnimator.startAnimation(getCurrentPos());
			}
		}else if(mTabIndicatorAnimator == null){
			int count = getPageCount();
			// The fallback needs at least two pages; with one page the strip is hidden anyway.
			if(count > 1){
				mTabIndicatorAnimator = new SimpleTabIndicatorAnimator(mImageViewIndicator, 
						mTabWidget.getMeasuredWidth()/count);
				mTabIndicatorAnimator.startAnimation(getCurrentPos());
			}
		}
		return true;
	}
	
	@Override
	protected void onInitTabIntent(String text, Intent intent) {
		super.onInitTabIntent(text, intent);
		
		intent.putExtra("hastitle", false);
	}
	
	public void addTabWidget(String text){
		View view = SystemUtils.inflate(this, R.layout.viewpager_title_tab);
		TextView tv = (TextView)view.findViewById(R.id.tv);
		tv.setText(text);
		tv.setTextColor(mTabTextColor);
		view.setOnClickListener(this);
		// Zero width with weight 1 splits the strip equally, matching the width divided by page
		// count in onPreDraw.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mTabWidget.addView(view, lp);
		mMapIdToTitleTextView.put(text, tv);
	}

	public Activity getActivity(String id){
		// Tab ids are title texts; the id's position in mTitles picks the activity.
		return getActivity(indexOfPositionById(id));
	}
	
	public int indexOfPositionById(String id){
		return mTitles.indexOf(id);
	}
	
	public View getTitleTabView(int index){
		return mTabWidget.getChildAt(index);
	}
	
	public TextView getTitleTextViewByIndex(int index){
		View v = getTitleTabView(index);
		return v != null ? (TextView)v.findViewById(R.id.tv) : null;
	}
	
	public TextView getTitleTextView(int resId){
		// Keys are tab texts, so resId must name a string equal to a tab's title.
		return mMapIdToTitleTextView.get(getString(resId));
	}
	
	public String getCurrentTabId() {
		return WUtils.getItem(getCurrentPos(), mTitles);
	}
	
	@Override
	public void onPageSelected(int position) {
		// Null until the first pre-draw with a usable width, so selections before that skip the
		// animation.
		if(mTabIndicatorAnimator != null){
			mTabIndicatorAnimator.startAnimation(position);
		}
		super.onPageSelected(position);
		
		int count=mTabWidget.getChildCount();
		for(int index=0;index<count;index++){
			View v = mTabWidget.getChildAt(index);
			if(index == position){
				// setSelected also reaches the child TextView, so its color state list shows the
				// selected color only on this tab.
				v.setSelected(true);
			}else{
				v.setSelected(false);
			}
		}
		
		// Tabs without an entry use mTabIndicatorDefaultResId.
		if(mMapTabIdToIndicatorResId != null){
			Integer it = mMapTabIdToIndicatorResId.get(getCurrentTabId());
			if(it == null){
				mImageViewIndicator.setImageResource(mTabIndicatorDefaultResId);
			}else{
				mImageViewIndicator.setImageResource(it);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(mViewPager != null){
			// indexOfChild returns -1 for views outside the strip, so clicks handled by super are
			// not treated as tab clicks, and clicking the current tab again does nothing.
			int pos = mTabWidget.indexOfChild(v);
			if(pos >=0 && mViewPager.getCurrentItem() != pos){
				mViewPager.setCurrentItem(pos);
			}
		}
	}
}

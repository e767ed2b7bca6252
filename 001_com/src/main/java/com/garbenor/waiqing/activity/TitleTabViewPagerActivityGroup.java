/*
 * Activity group that draws a row of equal-width text tabs above the view pager, with one tab per
 * added tab intent and an indicator image under the selected tab. Tab text colour, title
 * background, indicator drawable and an optional bottom line come from the theme's TitleTab
 * attributes, each with a fallback. Because tabs are added in the same order as pages, a tab's
 * child index equals its page index. onClick and onPageSelected both rely on that equality. The
 * default indicator animator is created lazily in onPreDraw, once the tab row has a measured
 * width.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import com.garbenor.waiqing.ui.a.tab.SimpleTabIndicatorAnimator;
import com.garbenor.waiqing.ui.a.tab.TabIndicatorAnimator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class TitleTabViewPagerActivityGroup extends XViewPagerActivityGroup
														implements ViewTreeObserver.OnPreDrawListener{
	
	
	protected FrameLayout mTabTitle;
	
	protected LinearLayout mTabWidget;
	
	protected ImageView mImageViewIndicator;
	protected View mViewBottomLine;
	/**
	 * Maps each tab id, which is also its title text, to its TextView. addTabWidget fills this
	 * map.
	 */
	private HashMap<String, TextView> mMapIdToTitleTextView = new HashMap<String, TextView>();
	
	private TabIndicatorAnimator mTabIndicatorAnimator;
	/**
	 * Optional per-tab indicator drawables. The map stays null until setTabIndicatorResId is first
	 * called, and while it is null onPageSelected leaves the indicator image unchanged.
	 */
	private HashMap<String, Integer> mMapTabIdToIndicatorResId;
	
	/**
	 * Indicator drawable used for tabs that have no entry of their own.
	 */
	private int mTabIndicatorDefaultResId;
	
	private ColorStateList mTabTextColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout tabTitle = (FrameLayout)findViewById(R.id.tab);
		if(isAddBackView()){
			WUtils.addBackView(getBaseScreen(), tabTitle);
		}
		mTabTitle = tabTitle;
		
		mTabWidget = (LinearLayout)findViewById(R.id.viewTab);
		mTabWidget.getViewTreeObserver().addOnPreDrawListener(this);
		
		// Every themed value must be read before the recycle call at the end of onCreate.
		TypedArray typedArray =  getTheme().obtainStyledAttributes(null, R.styleable.TitleTab, 0, 0);
		ColorStateList tabTextColor = typedArray.getColorStateList(R.styleable.TitleTab_tabTextColor); 
		if(tabTextColor == null){
			tabTextColor = getResources().getColorStateList(R.color.selector_title_tab);
		}
		mTabTextColor = tabTextColor;
		Drawable drawableBg = typedArray.getDrawable(R.styleable.TitleTab_tabBg);
		if(drawableBg == null){
			drawableBg = getResources().getDrawable(R.drawable.gen_subnav_bg);
		}
		onSetTitleBackground(drawableBg);
		
		mImageViewIndicator = (ImageView)findViewById(R.id.ivIndicator);
		mTabIndicatorDefaultResId = R.drawable.gen_subnav_s;
		// The field is overwritten with the themed value, falling back to gen_subnav_s. Later
		// resets in onPageSelected therefore use the themed drawable.
		mImageViewIndicator.setImageResource(mTabIndicatorDefaultResId = typedArray.getResourceId(R.styleable.TitleTab_tabIndicatorBg, mTabIndicatorDefaultResId));
		// The indicator stays hidden until initViewPager knows the page count.
		mImageViewIndicator.setVisibility(View.GONE);
		
		int defaultId = 0;
		// An id of 0 means the theme sets no bottom-line background, so the line is hidden.
		int resId = typedArray.getResourceId(R.styleable.TitleTab_tabBottomLineBg, defaultId);
		mViewBottomLine = findViewById(R.id.viewBottomLine);
		if(resId == defaultId){
			mViewBottomLine.setVisibility(View.GONE);
		}else{
			mViewBottomLine.setVisibility(View.VISIBLE);
			mViewBottomLine.setBackgroundResource(resId);
		}
		typedArray.recycle();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager_no_title;
	}
	

	public void setTabIndicatorAnimator(TabIndicatorAnimator animator){
		mTabIndicatorAnimator = animator;
	}
	
	public void setTabIndicatorResId(String id, int resId){
		if(mMapTabIdToIndicatorResId == null){
			mMapTabIdToIndicatorResId = new HashMap<String, Integer>();
		}
		mMapTabIdToIndicatorResId.put(id, resId);
	}
	
	/**
	 * Gives the tab row and the indicator container the same width, and removes padding from the
	 * tab background if it exists.
	 */
	public void setTitleTabWidth(int width){
		WUtils.setViewLayoutParamsWidth(mTabWidget, width);
		View viewIndicator = findViewById(R.id.viewIndicator);
		WUtils.setViewLayoutParamsWidth(viewIndicator, width);
		View viewTabBg = findViewById(R.id.viewTabBg);
		if(viewTabBg != null){
			viewTabBg.setPadding(0, 0, 0, 0);
		}
	}
	
	@Override
	public boolean isDirectLoad(){
		return false;
	}
	
	protected void onSetTitleBackground(Drawable bg){
		View viewTabBg = findViewById(R.id.viewTabBg);
		if(viewTabBg != null){
			WUtils.setViewBackground(viewTabBg, bg);
		}
	}
	
	@Override
	protected void initViewPager() {
		// With a single page, the indicator and bottom line are hidden and every title is enlarged
		// to 20sp.
		if(getPageCount() == 1){
			mImageViewIndicator.setVisibility(View.GONE);
			mViewBottomLine.setVisibility(View.GONE);
			for(TextView textView : mMapIdToTitleTextView.values()){
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
		}else{
			mImageViewIndicator.setVisibility(View.VISIBLE);
		}
		super.initViewPager();
		((ViewPagerEx)mViewPager).setUseDisallowInterceptTouch(false);
	}
	
	public boolean isAddBackView(){
		return true;
	}

	@Override
	protected void onTabIntentAdded(String id, Intent intent) {
		super.onTabIntentAdded(id, intent);
		
		// Each added tab intent gets a title tab, which keeps tab indexes equal to page indexes.
		addTabWidget(id);
	}

	@Override
	public boolean onPreDraw() {
		// This check runs on every pre-draw until an animator exists, and only with more than one
		// page. Each tab slot is the measured width divided by the count, so 720 px over 3 pages
		// gives 240 px. Returning true lets drawing continue.
		if(mTabIndicatorAnimator == null){
			int count = getPageCount();
			if(count > 1){
				int measureWidth = mTabWidget.getMeasuredWidth();
				mTabIndicatorAnimator = new SimpleTabIndicatorAnimator(mImageViewIndicator, measureWidth / count);
				mTabIndicatorAnimator.startAnimation(getCurrentPos());
			}
		}
		return true;
	}
	
	@Override
	protected void onInitTabIntent(String id, Intent intent) {
		super.onInitTabIntent(id, intent);
		// Child pages are told not to show their own title, because the group draws the tab title.
		intent.putExtra("hastitle", false);
	}
	
	@Override
	public View addTextButtonInTitleRight(int textResId, Activity activity) {
		super.addTextButtonInTitleRight(textResId, activity);
		// The button is placed in the tab title frame and then registered through
		// manageTitleRightButton.
		View button = WUtils.addTextButtonInRight(getBaseScreen(), textResId, mTabTitle);
		manageTitleRightButton(button, activity);
		return button;
	}
	
	public void addTabWidget(String id){
		View v = SystemUtils.inflate(this, R.layout.viewpager_title_tab);
		TextView textView = (TextView)v.findViewById(R.id.tv);
		textView.setText(id);
		textView.setTextColor(mTabTextColor);
		v.setOnClickListener(this);
		// Width 0 with weight 1 splits the row equally among all tabs.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mTabWidget.addView(v, layoutParams);
		
		mMapIdToTitleTextView.put(id, textView);
	}
	
	public Activity getActivity(String id){
		// An id that is not in mTitles gives -1 from indexOf, and that -1 is passed straight to
		// getActivity(int).
		return getActivity(indexOfPositionById(id));
	}
	
	public int indexOfPositionById(String id){
		return mTitles.indexOf(id);
	}
	
	public View getTitleTabView(int pos){
		return mTabWidget.getChildAt(pos);
	}
	
	public TextView getTitleTextViewByIndex(int pos){
		View v = getTitleTabView(pos);
		if(v != null){
			return (TextView)v.findViewById(R.id.tv);
		}
		return null;
	}
	
	public TextView getTitleTextView(int id){
		// Looks the tab up by the string of the resource id, so it only finds tabs whose id equals
		// that string.
		return mMapIdToTitleTextView.get(getString(id));
	}
	
	public String getCurrentTabId(){
		return WUtils.getItem(getCurrentPos(), mTitles);
	}
	
	@Override
	public void onPageSelected(int position) {
		// The indicator moves before the base page handling runs. Until onPreDraw has created an
		// animator, the indicator does not move.
		final TabIndicatorAnimator tia = mTabIndicatorAnimator;
		if(tia != null){
			tia.startAnimation(position);
		}
		super.onPageSelected(position);
		int count = mTabWidget.getChildCount();
		for(int i = 0;i < count;i++){
			View v = mTabWidget.getChildAt(i);
			if(i == position){
				v.setSelected(true);
			}else{
				v.setSelected(false);
			}
		}
		
		// When a per-tab map exists, a tab without an entry falls back to the default indicator
		// drawable.
		if(mMapTabIdToIndicatorResId != null){
			String tabId = getCurrentTabId();
			Integer resId = mMapTabIdToIndicatorResId.get(tabId);
			if(resId == null){
				mImageViewIndicator.setImageResource(mTabIndicatorDefaultResId);
			}else{
				mImageViewIndicator.setImageResource(resId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(mViewPager != null){
			// indexOfChild returns -1 for views outside the tab row that share this listener, so
			// those views never change page. Clicking the tab that is already current does
			// nothing.
			int pos = mTabWidget.indexOfChild(v);
			if(pos >= 0 && mViewPager.getCurrentItem() != pos){
				mViewPager.setCurrentItem(pos);
			}
		}
	}
}

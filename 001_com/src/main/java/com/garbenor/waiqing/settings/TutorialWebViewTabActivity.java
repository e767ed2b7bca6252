/*
 * Shows a list of SafetyDetail entries as swipeable tabs, one WebViewActivity page per entry, with
 * a page indicator, previous/next arrows and an optional title bar. Callers build the launch
 * Intent with createIntent. onCreate reads those extras, adds one tab per detail in list order,
 * then sets up the indicator and pager. Page changes can come from horizontal swipes seen in
 * dispatchTouchEvent, from the arrow buttons, or from the pager itself. Each path also moves the
 * indicator so it stays in step with the pager.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TutorialWebViewTabActivity extends XViewPagerActivityGroup {
	
	public static final String EXTRA_DETAIL_LIST = "detail_list";
	public static final String MAP_LIST = "list";
	public static final String EXTRA_INIT_PAGE = "page";
	public static final String EXTRA_TITLE = "title";

	@ViewInject(idString="rl_indicator")
	RelativeLayout mRelativeLayoutIndicator;
	@ViewInject(idString="rl_container")
	RelativeLayout mRelativeLayoutContainer;
	@ViewInject(click="onClick", idString="iv_previous")
	ImageView mImageViewPrevious;
	@ViewInject(idString="indicator")
	TutorialPageIndicator mPageIndicator;
	@ViewInject(click="onClick", idString="iv_next")
	ImageView mImageViewNext;
	private List<SafetyDetail> mDetailList = new ArrayList<SafetyDetail>();
	private float mFirstX;
	private float mFirstY;
	private float currentX;
	private float currentY;
	private int mInitPage = 0;
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so mDetailList, mInitPage and mTitle are already filled when
		// the base class's setup runs.
		receiveIntent();
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields; initView below relies on them, so this must come first.
		FinalActivity.initInjectedView(this);
		for(SafetyDetail sd : mDetailList){
			addTab(sd.title, createTab(sd));
		}
		initView();
	}
	
	/**
	 * The list is wrapped in a HashMap under MAP_LIST so it travels as a single Serializable
	 * extra, which receiveIntent reads back with getSerializableExtra.
	 */
	public static Intent createIntent(Activity activity,List<SafetyDetail> list, int init_page, String title){
		Intent intent = new Intent(activity,TutorialWebViewTabActivity.class);
		HashMap<String, List<SafetyDetail>> map = new HashMap<String,List<SafetyDetail>>();
		map.put(MAP_LIST, list);
		intent.putExtra(EXTRA_DETAIL_LIST, map);
		intent.putExtra(EXTRA_INIT_PAGE, init_page);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}
	
	/**
	 * Builds the Intent for one tab. The detail's content and title go into the WebViewActivity
	 * launch bundle.
	 */
	private Intent createTab(SafetyDetail sd){
		Intent intent = new Intent(this,WebViewActivity.class);
		Bundle bundle = WebViewActivity.buildLaunchBundle(sd.content,sd.title,true,false);
		intent.putExtras(bundle);
		return intent;
	}
	
	@SuppressWarnings("unchecked")
	private void receiveIntent(){
		HashMap<String, List<SafetyDetail>> map = (HashMap<String, List<SafetyDetail>>) getIntent().getSerializableExtra(EXTRA_DETAIL_LIST);
		if(map != null){
			List<SafetyDetail> list = map.get(MAP_LIST);
			if(list != null){
				mDetailList.addAll(list);
			}
		}
		mInitPage = getIntent().getIntExtra(EXTRA_INIT_PAGE, 0);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Records the start point on ACTION_DOWN and the latest point on ACTION_MOVE, then decides on
	 * ACTION_UP. It returns true only for DOWN and MOVE.
	 */
	private boolean onTouch(MotionEvent ev){
		boolean bShouldIntercept = true;
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mFirstX = ev.getX();
			mFirstY = ev.getY();
			currentX = mFirstX;
			currentY = mFirstY;
		}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			currentX = ev.getX();
			currentY = ev.getY();
		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			// A left swipe goes to the next page when it is more than 50 px horizontally and under
			// 150 px of vertical drift. For example, down at (300,100) and up at (200,140) gives
			// dx=-100 and dy=40, so the page advances. Moves are clamped at the first and last
			// page.
			if (currentX - mFirstX < -50 && Math.abs(currentY - mFirstY) < 150) {
				int position = mViewPager.getCurrentItem();
				if (position < getPageCount() - 1) {
					mPageIndicator.setPageCurrent(position + 1);
					mViewPager.setCurrentItem(position + 1);
				}
			} else if (currentX - mFirstX > 50 && Math.abs(currentY - mFirstY) < 150) {
				int position = mViewPager.getCurrentItem();
				if (position > 0) {
					mPageIndicator.setPageCurrent(position - 1);
					mViewPager.setCurrentItem(position - 1);
				}
			}
			bShouldIntercept = false;
		}else{
			bShouldIntercept = false;
		}
		return bShouldIntercept;
	}
	
	private void initView(){
		initIndicator();
		initViewPager();
	}
	
	private void initIndicator(){
		mPageIndicator.setSelectColor(getResources().getColor(R.color.white));
		mPageIndicator.setNormalColor(getResources().getColor(R.color.white));
		mPageIndicator.setPageCount(mDetailList.size());
		mPageIndicator.setPageCurrent(mInitPage);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		if(!TextUtils.isEmpty(mTitle)){
			ba.mHasTitle = true;
			ba.mTitleText = mTitle;
		}else{
			ba.mHasTitle = false;
		}
		
		ba.mActivityLayoutId = R.layout.setting_activity_viewpager_tutorial;
	}
	
	@Override
	protected void initViewPager(){
		if(getPageCount() == 1){
			mRelativeLayoutIndicator.setVisibility(View.GONE);
		}else{
			mRelativeLayoutIndicator.setVisibility(View.VISIBLE);
		}
		super.initViewPager();
		((ViewPagerEx)mViewPager).setUseDisallowInterceptTouch(false);
	}
	
	@Override
	protected void onInitTabIntent(String tabName, Intent intent) {
		super.onInitTabIntent(tabName, intent);
		intent.putExtra("hastitle", false);
	}

	@Override
	public boolean isDirectLoad() {
		return true;
	}

	@Override
	protected String getActivityId(int pos) {
		return String.valueOf(pos);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		mPageIndicator.setPageCurrent(position);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if(R.id.iv_previous == viewId){
			int position = mViewPager.getCurrentItem();
			if (position > 0) {
				mPageIndicator.setPageCurrent(position - 1);
				mViewPager.setCurrentItem(position - 1);
			}
		}else if(R.id.iv_next == viewId){
			int position = mViewPager.getCurrentItem();
			if (position < getPageCount() - 1) {
				mPageIndicator.setPageCurrent(position + 1);
				mViewPager.setCurrentItem(position + 1);
			}
		}
	}
}

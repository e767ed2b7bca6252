/*
 * Supplies widths to a TabLineIndicatorAnimator: each tab gets the fixed width passed in, while
 * the line takes the screen width split evenly over the activity's pages.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator;

public class CommonTabLineAnimatorViewProvider implements TabLineIndicatorAnimator.TabViewProvider{
	
	private CommonTabViewPagerActivityGroup mActivity;
	private int mTabWidth;
	
	public CommonTabLineAnimatorViewProvider(CommonTabViewPagerActivityGroup activity,int tabwidth){
		mActivity=activity;
		mTabWidth=tabwidth;
	}

	@Override
	public int getTabWidth(int tabIndex) {
		return mTabWidth;
	}

	@Override
	public int getLineWidth(int tabIndex) {
		int count=mActivity.getPageCount();
		// Zero pages counts as one, so the division never divides by zero.
		if(count==0)
		{
			count=1;
		}
		return WQApplication.getScreenWidth()/count;
	}

}

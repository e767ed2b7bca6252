/*
 * Supplies tab sizes to the tab line indicator animator: every tab has the same fixed width, and
 * the indicator line is as wide as that tab's title text.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator;

/**
 * 人员位置的TabLineIndicatorAnimator提供者
 *
 */
public class LocusTabLineAnimatorViewProvider implements TabLineIndicatorAnimator.TabViewProvider {

	private TitleTabViewPagerActivityGroup mActivity;
	private int mTabWidth;
	
	public LocusTabLineAnimatorViewProvider(TitleTabViewPagerActivityGroup activity,int tabwidth) {
		mActivity = activity;
		mTabWidth = tabwidth;
	}

	@Override
	public int getTabWidth(int tabIndex) {
		
		return mTabWidth;
	}

	@Override
	public int getLineWidth(int tabIndex) {
		TextView tv = mActivity.getTitleTextViewByIndex(tabIndex);
		// A title that has not been laid out yet reports zero, so it is measured with unspecified
		// specs to get its natural text width.
		if(tv.getMeasuredWidth() == 0){
			tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		return tv.getMeasuredWidth();
	}
	
}

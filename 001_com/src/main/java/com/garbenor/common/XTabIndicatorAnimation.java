/*
 * Slides an indicator view sideways under the selected tab, with all tabs equally wide; the
 * constructor sizes the view to one tab, and tab 0 is the starting position.
 */
package com.garbenor.common;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Moves a tab indicator, as wide as one tab, under the current tab.
 */
public class XTabIndicatorAnimation {
	
	private static final long DURATION = 200;
	
	private View mIndicator;
	private int mTabWidth;
	private int mCurrentTab;
	
	public XTabIndicatorAnimation(View indicator,int tabWidth){
		mIndicator = indicator;
		mTabWidth = tabWidth;
		ViewGroup.LayoutParams lp = indicator.getLayoutParams();
		if(lp != null){
			lp.width = tabWidth;
			indicator.setLayoutParams(lp);
		}
	}
	
	public void onTabChanged(int tab){
		if(tab != mCurrentTab){
			// With tabs 100 wide, going from tab 1 to 3 animates translationX from 100 to 300.
			ObjectAnimator.ofFloat(mIndicator, "translationX", mCurrentTab * mTabWidth, tab * mTabWidth)
				.setDuration(DURATION).start();
			mCurrentTab = tab;
		}
	}
	
	public int getCurrentTab(){
		return mCurrentTab;
	}
}

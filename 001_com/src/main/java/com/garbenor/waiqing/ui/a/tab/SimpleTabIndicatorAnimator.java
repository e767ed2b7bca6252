/*
 * Wraps XTabIndicatorAnimation in the TabIndicatorAnimator interface, forwarding each selected tab
 * index to its onTabChanged with a fixed tab width.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.view.View;

import com.garbenor.common.XTabIndicatorAnimation;

public class SimpleTabIndicatorAnimator implements TabIndicatorAnimator{

	private XTabIndicatorAnimation mTabAnimation;
	
	public SimpleTabIndicatorAnimator(View viewIndicator,int tabWidth) {
		mTabAnimation = new XTabIndicatorAnimation(viewIndicator, tabWidth);
	}

	@Override
	public void startAnimation(int curTab) {
		mTabAnimation.onTabChanged(curTab);
	}

}

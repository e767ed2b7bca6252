package com.garbenor.waiqing.ui.a.tab;

/**
 * Moves a tab row's indicator to the selected tab.
 */
public interface TabIndicatorAnimator{
	public void startAnimation(int curTab);
}

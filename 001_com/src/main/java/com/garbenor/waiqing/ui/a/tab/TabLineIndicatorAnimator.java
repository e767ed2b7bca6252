/*
 * Places every registered indicator view under the selected tab and sizes it to that tab's line
 * width. The first call snaps into place; later calls animate position and width over 200ms,
 * starting from the last applied values.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class TabLineIndicatorAnimator implements TabIndicatorAnimator{

	public static interface TabViewProvider{
		public int getLineWidth(int tabIndex);
		public int getTabWidth(int tabIndex);
	}
	
	private List<View> mAnimatorViews = new ArrayList<View>();
	private TabViewProvider mTabViewProvider;
	/**
	 * -1 until the first startAnimation call, which selects snapping over animating.
	 */
	private int mLastTabIndex = -1;
	private float mCurX;
	private int mCurWidth;
	private ValueAnimator mAnimator;
	
	public TabLineIndicatorAnimator(TabViewProvider p) {
		mTabViewProvider = p;
	}
	
	public TabLineIndicatorAnimator addAnimatorView(View v){
		mAnimatorViews.add(v);
		return this;
	}
	
	
	@Override
	public void startAnimation(int curTab) {
		if(mLastTabIndex == -1){
			float endX = 0;
			for(int i=0;i<curTab;i++){
				endX += mTabViewProvider.getTabWidth(i);
			}
			final int lineWidth = mTabViewProvider.getLineWidth(curTab);
			// Centres the line inside its tab. Example: tabs 300 px wide with a 200 px line,
			// curTab 2: 600 + (300 - 200) / 2 = 650.
			endX += (mTabViewProvider.getTabWidth(curTab) - lineWidth) / 2;
			setIndicatorInfo(endX, mTabViewProvider.getLineWidth(curTab));
		}else{
			float startX = mCurX;
			float endX = 0;
			for(int i=0;i<curTab;i++){
				endX += mTabViewProvider.getTabWidth(i);
			}
			final int lineWidth = mTabViewProvider.getLineWidth(curTab);
			endX += (mTabViewProvider.getTabWidth(curTab) - lineWidth) / 2;
			final int startWidth = mCurWidth;
			final int endWidth = lineWidth;
			// Cancelling the running animator stops two animators from writing competing values.
			// mCurX already holds the last frame applied, so the new animation starts from there.
			if(mAnimator != null){
				mAnimator.cancel();
			}
			ValueAnimator va = ValueAnimator.ofFloat(startX, endX).setDuration(200);
			mAnimator = va;
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float cur = (Float) animator.getAnimatedValue();
					// Width moves from startWidth toward endWidth by the fraction WUtils reports
					// for this animator.
					int curWidth = startWidth - (int)(WUtils.getValueAnimatorStartPercetage(animator) * (startWidth - endWidth));
					setIndicatorInfo(cur,curWidth);
				}
			});
			va.start();
		}
		
		mLastTabIndex = curTab;
	}
	
	/**
	 * Stores the values so the next animation starts from them. The width goes into layout params
	 * and the x offset into translationX.
	 */
	private void setIndicatorInfo(float x,int width){
		mCurX = x;
		mCurWidth = width;
		for(View v:mAnimatorViews){
			WUtils.setViewLayoutParamsWidth(v, width);
			ViewHelper.setTranslationX(v, x);
			v.requestLayout();
		}
	}
}

/*
 * A ViewPager whose paging can be disabled. By default it asks its parents, on each touch down,
 * not to intercept the gesture, so horizontal swipes stay with the pager.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, and which can keep its parents from taking its
 * touches (setUseDisallowInterceptTouch).
 */
public class ViewPagerEx extends ViewPager{
	
	private boolean mCanScroll = true;
	private boolean mUseDisallowInterceptTouch = true;
	
	public ViewPagerEx(Context context){
		super(context);
	}
	
	public ViewPagerEx(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	
	public void setCanScroll(boolean canScroll){
		mCanScroll = canScroll;
	}
	
	public void setUseDisallowInterceptTouch(boolean use){
		mUseDisallowInterceptTouch = use;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!mCanScroll){
			// Never intercepts while disabled, which leaves the touches to the pages.
			return false;
		}
		if(mUseDisallowInterceptTouch && ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null){
			// This holds for the current gesture only; the parent resets it at the next down.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns false while disabled, so the touch is not consumed.
		return mCanScroll && super.onTouchEvent(ev);
	}
}

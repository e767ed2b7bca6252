package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list as tall as its rows, but no taller than a maximum height (then it scrolls).
 */
public class AdjustHeightListView extends ListView{
	
	private int mMaxHeight = Integer.MAX_VALUE >> 2;
	
	public AdjustHeightListView(Context context){
		super(context);
	}
	
	public AdjustHeightListView(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	
	public void setMaxHeight(int maxHeight){
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
	}
}

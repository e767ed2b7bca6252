/*
 * A ListView that clamps its measured height between a 100dp minimum and a maximum derived from
 * screen height, with a 10dp blank footer added at construction. init computes both bounds once,
 * and onMeasure applies them after the normal measure.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.gallerio.activity.VedioLiveDebugLog;

public class FilterListView extends ListView{

	int mMinHeight;
	int mMaxHeight;
	
	public FilterListView(Context context) {
		super(context);
		init(context);
	}

	public FilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		addFooterView(new BlankAdapter(SystemUtils.dipToPixel(getContext(), 10)).getView(0, null, this));
		
		mMinHeight = SystemUtils.dipToPixel(XApplication.getApplication(), 100);
		// The maximum is screen height minus the 100dp minimum and five times 45dp; e.g. at 2px
		// per dp on a 1600px screen, 1600 - 200 - 450 = 950px. Screens of 320px or less use 170dp
		// instead, and otherwise the maximum is raised to at least 250dp.
		mMaxHeight = XApplication.getScreenHeight()
				- mMinHeight
				- SystemUtils.dipToPixel(XApplication.getApplication(), 45)
				* 5;
		VedioLiveDebugLog.write("mMinHeight:" + mMinHeight);
		VedioLiveDebugLog.write("mMaxHeight:" + mMaxHeight);
		VedioLiveDebugLog.write("ScreenHeight:"+XApplication.getScreenHeight());
		if (XApplication.getScreenHeight() <= 320) {
			mMaxHeight = SystemUtils.dipToPixel(getContext(), 170);
        } else{
        	int fix = SystemUtils.dipToPixel(getContext(), 250);
        	if(mMaxHeight < fix){
        		mMaxHeight = fix;
        	}
        } 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureHeight = getMeasuredHeight();
		if(measureHeight < mMinHeight){
			setMeasuredDimension(getMeasuredWidth(), mMinHeight);
		}else if(measureHeight > mMaxHeight){
			setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
		}
	}

}

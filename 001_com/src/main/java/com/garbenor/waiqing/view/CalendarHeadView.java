/*
 * Fills a seven-cell weekday header after inflation. It reads the head text color from the current
 * theme, then writes one weekday label and that color into each of the first seven children of the
 * viewHead group.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class CalendarHeadView extends LinearLayout{
	
	public CalendarHeadView(Context context){
		super(context);
	}
	
	public CalendarHeadView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
	
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// No AttributeSet is passed, so only theme values apply; without headTextColor the color
		// falls back to 0xff868686.
		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(null, R.styleable.CalendarMonthWeekView,0,0);
		int weekHeadColor = typedArray.getColor(R.styleable.CalendarMonthWeekView_headTextColor, 0xff868686);
		typedArray.recycle();
		
		ViewGroup head_layout = (ViewGroup) findViewById(R.id.viewHead);
		String[] ss = getResources().getStringArray(R.array.calendar_month_week_head);
		for(int i = 0;i < 7;++i){
			TextView tvHead = (TextView) head_layout.getChildAt(i);
			tvHead.setTextColor(weekHeadColor);
			tvHead.setText(ss[i]);
		}
	}

}

/*
 * Forwards a chosen time to onMonthTimeChanged only when its month differs from the last forwarded
 * time, which then becomes the reference for later choices.
 */
package com.garbenor.waiqing.utils;

import com.garbenor.utils.DateUtils;

public abstract class CalendarMonthChangeTimeChooseListener extends CalendarTimeChangeTimeChooseListener{

	public CalendarMonthChangeTimeChooseListener(long lTime) {
		super(lTime);
	}

	@Override
	public final void onTimeChoosed(long time) {
    	if(!DateUtils.isInSameMonth(mLastTime, time)){
    		mLastTime = time;
    		onMonthTimeChanged(time);
    	}
	}

	public abstract void onMonthTimeChanged(long time);
}

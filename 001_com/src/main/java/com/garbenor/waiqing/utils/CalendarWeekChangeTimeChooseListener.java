/*
 * Forwards a chosen time to onWeekTimeChanged only when its week differs from the last forwarded
 * time, which then becomes the reference for later choices.
 */
package com.garbenor.waiqing.utils;

import com.garbenor.utils.DateUtils;

public abstract class CalendarWeekChangeTimeChooseListener extends CalendarTimeChangeTimeChooseListener{

	public CalendarWeekChangeTimeChooseListener(long lTime) {
		super(lTime);
	}

	@Override
	public final void onTimeChoosed(long time) {
    	if(!DateUtils.isInSameWeek(mLastTime, time)){
    		mLastTime = time;
    		onWeekTimeChanged(time);
    	}
	}

	public abstract void onWeekTimeChanged(long time);
}

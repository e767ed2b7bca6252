/*
 * Keeps the last reported time that subclasses compare each new choice against; the constructor
 * sets its starting value.
 */
package com.garbenor.waiqing.utils;

import com.garbenor.waiqing.view.CalendarMonthWeekView;

public abstract class CalendarTimeChangeTimeChooseListener implements CalendarMonthWeekView.OnTimeChooseListener{

	protected long mLastTime;
	
	public CalendarTimeChangeTimeChooseListener(long lTime){
		mLastTime = lTime;
	}
}

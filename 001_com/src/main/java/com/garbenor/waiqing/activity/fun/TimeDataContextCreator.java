package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;

/**
 * A time in seconds: the id is the number, the text shown its date in the given format
 * (year-month-day hour:minute without one). "0" or no number shows nothing.
 */
public class TimeDataContextCreator implements DataContextCreator{
	
	private SimpleDateFormat mDateFormat;
	
	public TimeDataContextCreator(SimpleDateFormat sdf){
		mDateFormat = sdf;
	}

	@Override
	public DataContext createDataContext(String value) {
		long time = 0;
		try{
			time = Long.parseLong(value);
		}catch(NumberFormatException e){
			time = 0;
		}
		return createDataContext(time);
	}
	
	public DataContext createDataContext(long time){
		return new DataContext(String.valueOf(time), time, time, time == 0 ? "" : getTimeShow(time));
	}
	
	public String getTimeShow(long time){
		return mDateFormat == null ? DateFormatUtils.formatBarsYMdHm(time) : DateFormatUtils.format(time, mDateFormat);
	}
}

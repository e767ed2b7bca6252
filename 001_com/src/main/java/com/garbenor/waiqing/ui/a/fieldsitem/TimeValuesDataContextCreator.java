/*
 * Turns one long value of a record into a DataContext: its string form as the id, the raw value
 * twice, and the formatted text.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.utils.DateFormatUtils;

/**
 * A time in seconds under one key, shown as year-month-day hour:minute.
 */
public class TimeValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	
	public TimeValuesDataContextCreator(String key){
		mKey = key;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		long time = p.getLongValue(mKey);
		// A value of 0 gets empty text instead of a formatted date.
		return new DataContext(String.valueOf(time), time, time, 
				time == 0 ? "" : DateFormatUtils.formatBarsYMdHm(time));
	}
}

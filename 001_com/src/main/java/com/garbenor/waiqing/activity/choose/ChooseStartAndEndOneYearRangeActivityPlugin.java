/*
 * A plugin that keeps a start/end range within one year and not past the current fixed time. It
 * serves as min/max bounds provider for the time field and as completer of a missing bound at
 * submit. All values are in milliseconds.
 */
package com.garbenor.waiqing.activity.choose;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.StartAndEndTimeFieldsItem;

import java.util.Calendar;

public class ChooseStartAndEndOneYearRangeActivityPlugin
		implements StartAndEndTimeFieldsItem.MinTimeProvider,
		StartAndEndTimeFieldsItem.MaxTimeProvider,
		ChooseStartAndEndTime2Activity.StartTimeCompleter,
		ChooseStartAndEndTime2Activity.EndTimeCompleter{

	@Override
	public long onCompleteEndTime(long start_time) {
		return getMaxEndTime(start_time);
	}

	@Override
	public long onCompleteStartTime(long end_time) {
		return getMinStartTime(end_time);
	}

	@Override
	public long getMaxTime(boolean isStart, long start_time, long end_time) {
		return isStart ? getMaxTime() : getMaxEndTime(start_time);
	}

	@Override
	public long getMinTime(boolean isStart, long start_time, long end_time) {
		// An end has no lower bound here, and a start may go back at most one year from the end.
		return isStart ? getMinStartTime(end_time) : 0;
	}
	
	/**
	 * Without an end time, this returns 0, which leaves the start unbounded below.
	 */
	protected long getMinStartTime(long end_time){
		long min;
		if(end_time > 0){
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(end_time);
			cal.add(Calendar.YEAR, -1);
			min = cal.getTimeInMillis();
		}else{
			min = 0;
		}
		return min;
	}
	
	/**
	 * Adds one year to the start, then caps the result at now. For example, a start eight months
	 * ago gives a one-year date four months ahead, which is cut back to now.
	 */
	protected long getMaxEndTime(long start_time){
		long max;
		if(start_time > 0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(start_time);
			cal.add(Calendar.YEAR, 1);
			max = cal.getTimeInMillis();
			long maxTime = getMaxTime();
			if(max > maxTime){
				max = maxTime;
			}
		}else{
			max = getMaxTime();
		}
		return max;
	}
	
	public long getMaxTime(){
		return XApplication.getFixSystemTime();
	}
}

/*
 * Narrows the time chooser to whole weeks. A week dialog replaces the date dialog, a picked week
 * is stored at once with no time dialog, and the rows show week labels. The upper limit is the
 * last day of the current week, taken from the app's fixed system time. On finish, a missing start
 * becomes the current week's first day, and the end is moved to the last day of its week before
 * the "time" result is set.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class ChooseStartAndEndWeekFindActivity extends ChooseStartAndEndMonthFindActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set after super.onCreate, and in milliseconds like the base bound.
		mMaxTime = DateUtils.getWeekLastDay(XApplication.getFixSystemTime());
	}
	@Override
	protected void onInitInfoItem() {
		if(mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.start_time, 
					TimeUtils.getWeekTimeFormat(
							DateUtils.getTimeNextDay(mStartTime*1000)));
		}
		if(mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.end_time, 
					TimeUtils.getWeekTimeFormat(
							DateUtils.getTimeNextDay(mEndTime*1000)));
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar cal) {
		mCalendarChoose = cal;
		
    	InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) getTag();
    	if(infoItem.equalTextId(R.string.start_time)){
			mStartTime = mCalendarChoose.getTimeInMillis()/1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.start_time),
					TimeUtils.getWeekTimeFormat(
							DateUtils.getTimeNextDay(mStartTime*1000)));
		}else if(infoItem.equalTextId(R.string.end_time)){
			// cal and mCalendarChoose are the same object, so moving cal to 23:59:59.999 of that
			// day also sets the end that the next line reads.
			cal.setTimeInMillis(getLastMillisSecond(cal.getTimeInMillis()));
			mEndTime = mCalendarChoose.getTimeInMillis()/1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.end_time),
					TimeUtils.getWeekTimeFormat(
							DateUtils.getTimeNextDay(mEndTime*1000)));
		}
	}
	@Override
	public void showDatePicker(long time,long maxDate,long minDate) {
		WeekDialogProxy.OnDateSetListener l = new WeekDialogProxy.OnDateSetListener() {
			
			@Override
			public void DateSet(DatePicker view, int year, int weekOfYear, int week_start,
					int week_end) {
				// Only the year and week number are used; TimeUtils.getWeekTimeMillis turns them
				// into milliseconds.
				long time = TimeUtils.getWeekTimeMillis(year, weekOfYear);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				onDateChooseResult(cal);
			}
		};
		// The thread-local Calendar only splits the opening time into year, month and day for the
		// dialog.
		Calendar cal = DateUtils.ThreadLocalCalendar.get();
		cal.setTimeInMillis(time);
		// week picker dialog
		WeekDialogProxy dialog = new WeekDialogProxy(this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), l);
		
		// Bounds apply only when positive, so 0 leaves that side open.
		if(maxDate > 0){
			dialog.setMaxDate(maxDate);
		}
		if(minDate > 0){
			dialog.setMinDate(minDate);
		}
		dialog.show();
	}
	
	@Override
	protected void onFixEndTime(){
		super.onFixEndTime();
		// Replaces the open-end value set by super with the end of the current week, in seconds.
		mEndTime = mMaxTime / 1000;
	}
	@Override
	protected void onBuildFinishData() {
		// Unlike the base version, the incoming extras are not copied into this result.
		Intent data = new Intent();
		if(mStartTime == 0){
			mStartTime = DateUtils.getWeekFirstDay(XApplication.getFixSystemTime())/1000;
		}
		mEndTime = DateUtils.getWeekLastDay(mEndTime * 1000)/1000;
		DataContext result = new DataContext("time", mStartTime, mEndTime, 
				TimeUtils.getWeekStartToEndTimeDesc(mStartTime, mEndTime));
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
	}
}

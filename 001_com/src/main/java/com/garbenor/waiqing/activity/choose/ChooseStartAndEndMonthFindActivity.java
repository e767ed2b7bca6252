/*
 * Narrows the date picker to month granularity. The picker dialog hides its day column, and the
 * rows show year-month. A chosen start keeps the picked time, while a chosen end moves to the last
 * day of its month. The maximum is the current fixed time, set after the parent's onCreate. When
 * onFixEndTime runs, the result drops the end time and flags the fixed state in result.object.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class ChooseStartAndEndMonthFindActivity extends ChooseStartAndEndDateActivity{

	protected boolean mFixTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxTime = XApplication.getFixSystemTime();
	}
	
	@Override
	protected void onInitInfoItem() {
		if(mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, 
					R.string.start_time, 
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYM()));
		}
		if(mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, 
					R.string.end_time,
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYM()));
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar calendar) {
		mCalendarChoose = calendar;
		InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem)getTag();
		if(item.equalTextId(R.string.start_time)){
			mStartTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, 
					getString(R.string.start_time),
					DateFormatUtils.format(mStartTime,DateFormatUtils.getYM()));
		}else if(item.equalTextId(R.string.end_time)){
			// This moves to the month's actual last day. For example, a February in a leap year
			// gives 29, and April gives 30. getLastMillisSecond is then applied before converting
			// to seconds.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.setTimeInMillis(getLastMillisSecond(calendar.getTimeInMillis()));
			mEndTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, 
					getString(R.string.end_time),
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYM()));
		}
	}
	
	@Override
	public void showDatePicker(long time, long max, long min) {
		new DatePickerDialogLauncher()
			.setTime(time)
			.setMaxTime(max)
			.setMinTime(min)
			.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
				
				@Override
				public void onDateChoosed(Calendar cal) {
					onDateChooseResult(cal);
				}
			})
			.onLaunch(this)
			.getDatePicker()
			.hideDayView();
	}
	
	@Override
	protected boolean onCheckBuildFinishData() {
		// Unlike a two-bound check, either bound being set is enough to build a result.
		return mStartTime != 0 || mEndTime != 0;
	}
	
	@Override
	protected void onFixEndTime() {
		super.onFixEndTime();
		mFixTime = true;
	}
	
	@Override
	protected void onBuildFinishData() {
		Intent data = new Intent();
		// With a fixed end, both the stored end and the description use 0 for the end, so the
		// open-ended text matches the data.
		DataContext result = new DataContext("time",mStartTime,(mFixTime ? 0 : mEndTime),
				TimeUtils.getStartToEndTimeDesc(mStartTime, mFixTime ? 0 : mEndTime, DateFormatUtils.getYM()));
		if(mFixTime){
			result.object = true;
		}
		data.putExtra("result", result);
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			data.putExtras(b);
		}
		setResult(RESULT_OK,data);
	}
	
}

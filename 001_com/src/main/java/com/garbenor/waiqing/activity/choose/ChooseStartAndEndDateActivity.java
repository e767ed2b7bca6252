/*
 * Restricts the inherited start/end picker to whole dates shown as year-month-day. Chosen dates
 * are stored in seconds, and the end date is pushed forward through getLastMillisSecond. The
 * result text puts the start date on one line and, on the next, either the end date or a "to
 * today" label when no end is set.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class ChooseStartAndEndDateActivity extends ChooseStartAndEndTimeActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onInitInfoItem() {
		// A zero time means the side is not set, so its row keeps its current text.
		if(mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, 
					R.string.start_time, 
					DateFormatUtils.format(mStartTime, DateFormatUtils.getYMd()));
		}
		if(mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, 
					R.string.end_time,
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYMd()));
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar calendar) {
		// mCalendarChoose and calendar are the same object. Adjusting calendar below therefore
		// changes what mCalendarChoose reads when the end time is computed.
		mCalendarChoose = calendar;
		// The tag holds the info row being edited, which decides whether the pick sets the start
		// or the end.
		InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem)getTag();
		if(item.equalTextId(R.string.start_time)){
			mStartTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, 
					getString(R.string.start_time),
					DateFormatUtils.format(mStartTime,DateFormatUtils.getYMd()));
		}else if(item.equalTextId(R.string.end_time)){
			calendar.setTimeInMillis(getLastMillisSecond(calendar.getTimeInMillis()));
			mEndTime = mCalendarChoose.getTimeInMillis() / 1000;
			InfoItemAdapter.updateInfoItem(mAdapter, 
					getString(R.string.end_time),
					DateFormatUtils.format(mEndTime, DateFormatUtils.getYMd()));
		}
	}
	
	@Override
	protected void onBuildFinishData() {
		Intent data = new Intent();
		StringBuffer sb = new StringBuffer();
		sb.append(DateFormatUtils.format(mStartTime, DateFormatUtils.getYMd()));
		sb.append("\n");
		if(mEndTime == 0){
			sb.append(XApplication.getApplication().getString(R.string.to_today));
		}else{
			sb.append(DateFormatUtils.format(mEndTime, DateFormatUtils.getYMd()));
		} 
		data.putExtra("result", new DataContext("time",mStartTime,mEndTime,sb.toString()));
		
		// The caller's extras are copied after "result" is put. An incoming extra with the key
		// "result" would therefore replace it.
		Bundle b = getIntent().getExtras();
		if(b != null){
			data.putExtras(b);
		}
		setResult(RESULT_OK,data);
	}
}

/*
 * Lets the user pick a start and an end date-time, shown as two info rows, and returns them
 * together as one "time" result. A row click stores that row as the tag and opens a date dialog.
 * The dialog is bounded by the other chosen time and by the min and max limits. onDateChooseResult
 * then opens a time dialog, and onTimeChooseResult writes the picked moment back into the row.
 * mStartTime and mEndTime hold seconds, while mMinTime, mMaxTime and every Calendar value use
 * milliseconds, hence the repeated *1000 and /1000. finish sets the activity result only when both
 * times are set.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

public class ChooseStartAndEndTimeActivity extends PullToRefreshTabButtonActivity implements TimePicker.OnTimeChangedListener{
    
    /**
     * Chosen start in epoch seconds; 0 means not chosen yet.
     */
    protected long				mStartTime;
    /**
     * Chosen end in epoch seconds; 0 means not chosen, and an incoming Long.MAX_VALUE is read back
     * as 0.
     */
    protected long				mEndTime;
    /**
     * Lower bound for the date dialogs in milliseconds, from the "min_time" extra; it defaults to
     * 0 when the extra is absent.
     */
    protected long				mMinTime;
    /**
     * Upper bound in milliseconds; nothing in this class assigns it, so it stays 0 unless a
     * subclass sets it.
     */
    protected long				mMaxTime;
    protected SectionAdapter 	mAdapter;
    /**
     * Date from the last date dialog; onTimeChooseResult sets hour and minute on it, so it must be
     * set before a time is chosen.
     */
    protected Calendar			mCalendarChoose;	
    /**
     * Picker whose minute limit follows the selected hour; null unless the chosen date falls on
     * the other time's day.
     */
    private TimePicker			mTimePicker;
    /**
     * Reused Calendar for onTimeChanged, created on first use.
     */
    private Calendar			mCalendarTemp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        disableRefresh();
        
        mMinTime = getIntent().getLongExtra("min_time", 0);
        DataContext result = WUtils.getInputFindResult(this);
        // An earlier selection is restored only when the input has at least one time; with both
        // zero the rows stay empty.
        if(result != null){
        	if(result.start_time != 0 || result.end_time != 0){
        		onInitData(result);
        	}
        }
    }
    protected void onInitData(DataContext context){
    	mStartTime = context.start_time;
    	mEndTime = context.end_time;
    	// Long.MAX_VALUE is the open-end value written by onFixEndTime, so it is shown as no end
    	// time rather than formatted as a date.
    	if(mEndTime == Long.MAX_VALUE){
    		mEndTime = 0;
    	}
    	onInitInfoItem();
    }
    /**
     * Writes into mAdapter, so onCreateAdapter must have run first.
     */
    protected void onInitInfoItem(){
    	if(mStartTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.start_time, 
					DateFormatUtils.format(mStartTime,DateFormatUtils.getYMdHm()));
		}
		if(mEndTime != 0){
			InfoItemAdapter.updateInfoItem(mAdapter, R.string.end_time, 
					DateFormatUtils.format(mEndTime,DateFormatUtils.getYMdHm()));
		}
    }
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        
        ba.mTitleText = getIntent().getStringExtra("id");
    }
    @Override
    public ListAdapter onCreateAdapter() {
        mAdapter = new SectionAdapter();
        InfoItemAdapter ada = new InfoItemAdapter();
        ada.addItem(InfoItemAdapter.InfoItem.build(R.string.start_time).showArrow(true));
        ada.addItem(InfoItemAdapter.InfoItem.build(R.string.end_time).showArrow(true));
        mAdapter.addSection(ada);
        return mAdapter;
    }
    
    @Override
    protected void onInfoItemClicked(InfoItemAdapter.InfoItem infoItem, View v) {
    	super.onInfoItemClicked(infoItem, v);
    	
    	// The tag tells onDateChooseResult, onTimeChanged and onTimeChooseResult which row is
    	// being edited.
    	setTag(infoItem);
    	if(infoItem.equalTextId(R.string.start_time)){
    		onShowStartTimeDialog();
		}else if(infoItem.equalTextId(R.string.end_time)){
			onShowEndTimeDialog();
		}
    }
    
    protected void onShowStartTimeDialog(){
		Calendar calChoose = Calendar.getInstance();
		// The dialog opens on the current start, or on now when none is set.
		if(mStartTime != 0){
			calChoose.setTimeInMillis(mStartTime*1000);
		}else{
			calChoose.setTimeInMillis(System.currentTimeMillis());
		}
		
		// With an end time set, the start date may not pass it; with none, mMaxTime is the limit.
		if(mEndTime > 0){
			// end time lies less than one hour after the minimum time
			if(mEndTime*1000 - mMinTime < 3600000L){
				// In that case the maximum is moved one hour past the end: with min at 10:00 and
				// end at 10:30, the gap is 1,800,000 ms, under 3,600,000, so the start dialog
				// allows dates up to 11:30.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mEndTime*1000);
				cal.add(Calendar.HOUR_OF_DAY, 1);
				showDatePicker(calChoose.getTimeInMillis(),
						cal.getTimeInMillis(),mMinTime);
			}else{
				showDatePicker(calChoose.getTimeInMillis(),
						mEndTime*1000,mMinTime);
			}
		}else{
			showDatePicker(calChoose.getTimeInMillis(),
					mMaxTime,mMinTime);
		}
    }
	
    protected void onShowEndTimeDialog(){
		Calendar calChoose = Calendar.getInstance();
		if(mEndTime != 0){
			calChoose.setTimeInMillis(mEndTime*1000);
		}else{
			calChoose.setTimeInMillis(System.currentTimeMillis());
		}
		
		// The end date may run to the last millisecond of mMaxTime's day. It may not precede the
		// chosen start, or mMinTime when no start is set.
		showDatePicker(calChoose.getTimeInMillis(),
				getLastMillisSecond(mMaxTime),
				mStartTime > 0 ? mStartTime*1000 : mMinTime);
    }
	
    /**
	 * 获取指定时间的那天 23 时 59 分 59 秒 999的毫秒数
	 */
	protected long getLastMillisSecond(long milliseconds) {
		long r = 0;
		// Returns the last millisecond of the instant's local day, so any moment on a day becomes
		// 23:59:59.999 of that day; 0 stays 0, so an unset bound stays unset.
		if(milliseconds != 0){
			Calendar endDateTime = Calendar.getInstance();
			endDateTime.setTimeInMillis(milliseconds);
			endDateTime.set(Calendar.HOUR_OF_DAY, 23);
			endDateTime.set(Calendar.MINUTE, 59);
			endDateTime.set(Calendar.SECOND, 59);
			endDateTime.set(Calendar.MILLISECOND, 999);
			
			r = endDateTime.getTimeInMillis();
		}
		return r;
	}
    @Override
    protected void onDateChooseResult(Calendar cal) {
    	super.onDateChooseResult(cal);
    	
    	InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) getTag();
    	if(infoItem.equalTextId(R.string.start_time)){
			Calendar calChoose = Calendar.getInstance();
			if(mStartTime != 0){
				calChoose.setTimeInMillis(mStartTime*1000);
			}else{
				calChoose.setTimeInMillis(System.currentTimeMillis());
			}
			
			// Cleared so that onTimeChanged ignores this dialog unless the same-day limits below
			// apply.
			mTimePicker = null;
			int chooseHour = calChoose.get(Calendar.HOUR_OF_DAY);
			TimePickerDialog dlg = showTimePicker(chooseHour, calChoose.get(Calendar.MINUTE), true);
			// The hour needs a cap only when the picked date is the end time's day. Example: end
			// at 14:20 and a dialog opening at 15:05 gives max hour 14, and since 15 >= 14 the
			// minute is also capped at 20.
			if(mEndTime != 0 && DateUtils.isDateDayEqual(cal.getTimeInMillis(), mEndTime*1000)){
				TimePicker tp = dlg.getTimePicker();
				calChoose.setTimeInMillis(mEndTime*1000);
				int maxHour = calChoose.get(Calendar.HOUR_OF_DAY);
				tp.setMaxHour(maxHour);
				if(chooseHour >= maxHour){
					tp.setMaxMinute(calChoose.get(Calendar.MINUTE));
				}
				mTimePicker = tp;
				mTimePicker.setOnTimeChangedListener(this);
			}
		}else if(infoItem.equalTextId(R.string.end_time)){
			Calendar calChoose = Calendar.getInstance();
			if(mEndTime != 0){
				calChoose.setTimeInMillis(mEndTime*1000);
			}else{
				calChoose.setTimeInMillis(System.currentTimeMillis());
			}
			mTimePicker = null;
			int chooseHour = calChoose.get(Calendar.HOUR_OF_DAY);
			TimePickerDialog dlg = showTimePicker(chooseHour,  calChoose.get(Calendar.MINUTE), true);
			// Mirrors the start case: on the start time's day the hour gets a lower bound from the
			// start time. The minute does too when the opening hour is at or below that hour.
			if(mStartTime != 0 && DateUtils.isDateDayEqual(mStartTime*1000, cal.getTimeInMillis())){
				TimePicker tp = dlg.getTimePicker();
				calChoose.setTimeInMillis(mStartTime*1000);
				int minHour = calChoose.get(Calendar.HOUR_OF_DAY);
				tp.setMinHour(minHour);
				if(chooseHour <= minHour){
					tp.setMinMinute(calChoose.get(Calendar.MINUTE));
				}
				mTimePicker = tp;
				mTimePicker.setOnTimeChangedListener(this);
			}
		}
		// Kept for onTimeChooseResult, which receives only hour and minute.
		mCalendarChoose = cal;
    }
    
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Acts only on a picker prepared by onDateChooseResult. For the start row the maximum
		// minute tracks the end time's hour; for the end row the minimum minute tracks the
		// start's.
		if(mTimePicker != null){
			InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) getTag();
			if(infoItem != null){
				if(mCalendarTemp == null){
					mCalendarTemp = Calendar.getInstance();
				}
				if(infoItem.equalTextId(R.string.start_time)){
					mCalendarTemp.setTimeInMillis(mEndTime * 1000);
					// Example: with the end at 14:20, moving to hour 14 caps minutes at 20, and
					// moving to 13 allows up to 59 again.
					if(hourOfDay == mCalendarTemp.get(Calendar.HOUR_OF_DAY)){
						mTimePicker.setMaxMinute(mCalendarTemp.get(Calendar.MINUTE));
					}else{
						mTimePicker.setMaxMinute(59);
					}
				}else{
					mCalendarTemp.setTimeInMillis(mStartTime * 1000);
					if(hourOfDay == mCalendarTemp.get(Calendar.HOUR_OF_DAY)){
						mTimePicker.setMinMinute(mCalendarTemp.get(Calendar.MINUTE));
					}else{
						mTimePicker.setMinMinute(0);
					}
				}
			}
		}
	}
	@Override
	protected void onTimeChooseResult(int hour, int minute) {
		super.onTimeChooseResult(hour, minute);
		
		InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) getTag();
		mCalendarChoose.set(Calendar.HOUR_OF_DAY, hour);
		mCalendarChoose.set(Calendar.MINUTE, minute);
		if(infoItem.equalTextId(R.string.start_time)){
			// Integer division turns the picked moment back into seconds, dropping the
			// milliseconds.
			mStartTime = mCalendarChoose.getTimeInMillis()/1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.start_time),
					DateFormatUtils.format(mStartTime,DateFormatUtils.getYMdHm()));
		}else if(infoItem.equalTextId(R.string.end_time)){
			mEndTime = mCalendarChoose.getTimeInMillis()/1000;
			InfoItemAdapter.updateInfoItem(mAdapter, getString(R.string.end_time),
					DateFormatUtils.format(mEndTime,DateFormatUtils.getYMdHm()));
		}
	}
	
	@Override
	public void finish() {
		// Both times must be set; otherwise finish leaves the activity result untouched.
		if(onCheckBuildFinishData()){
			if(mEndTime == 0){
				onFixEndTime();
			}
			onBuildFinishData();
		}
		super.finish();
	}
	
	protected boolean onCheckBuildFinishData(){
		return mStartTime != 0 && mEndTime != 0;
	}
	
	/**
	 * Long.MAX_VALUE marks an open end; onInitData turns it back into 0 when the result is passed
	 * in again.
	 */
	protected void onFixEndTime(){
		mEndTime = Long.MAX_VALUE;
	}
	
	protected void onBuildFinishData(){
		Intent data = new Intent();
		data.putExtra("result", new DataContext("time", mStartTime, 
				mEndTime, TimeUtils.getStartToEndTimeDesc(mStartTime, mEndTime)));
		// Incoming extras are copied into the result, so the caller gets its own inputs back
		// alongside "result".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
		    data.putExtras(bundle);
		}
		setResult(RESULT_OK, data);
	}
}

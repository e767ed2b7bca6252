/*
 * Steps a chosen date one day at a time. It adds a date-picker button plus previous-day and
 * next-day buttons, moves mChooseTime by a day per click, tells the listener, and disables
 * next-day once the chosen day matches the maximum day. The inherited create() calls onAddTabItem
 * and checkMaxTime, so these overrides shape the bar at setup.
 */
package com.garbenor.waiqing.utils;

import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePickerDialog;

public class ChooseYMDDateBar extends ChooseYMDateBar{

	/**
	 * The default key is "time"; the superclass constructor has already set mIsStringHttpValue to
	 * true.
	 */
	public ChooseYMDDateBar(){
		this("time");
	}
	
	public ChooseYMDDateBar(String sHttpKey){
		setHttpKey(sHttpKey);
	}
	
	@Override
	protected void onAddTabItem(TabButtonAdapter adapter) {
		adapter.addChooseTimeItem();
		adapter.addItem(R.string.prev_day, R.drawable.tab_btn_before);
		adapter.addItem(R.string.next_day, R.drawable.tab_btn_after);
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo bi) {
		boolean b = true;
        if(bi.getId().equals(mActivity.getString(R.string.choose_time))){
            Calendar cal = Calendar.getInstance();
        	cal.setTimeInMillis(mChooseTime);
        	DatePickerDialog dialog = new DatePickerDialog(mActivity,
        			R.style.DatePickerDialog,this, 
        			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        	// Only a positive maximum limits the picker; zero means no limit.
        	if(mMaxTime > 0){
    			dialog.getDatePicker().setMaxDate(mMaxTime);
    		}
        	dialog.show();
        }else if(bi.getId().equals(mActivity.getString(R.string.prev_day))){
        	mChooseTime = DateUtils.getTimePrevDay(mChooseTime);
			updateChooseTime();
			// Moving back always leaves a later day, so next-day is re-enabled without checking
			// the maximum.
			mTabAdapter.setEnableItem(R.string.next_day, true);
        }else if(bi.getId().equals(mActivity.getString(R.string.next_day))){
        	// Clicks on a disabled next-day are ignored, so stepping forward cannot pass the
        	// maximum day.
        	if (mTabAdapter.isItemEnable(R.string.next_day)) {
        		mChooseTime = DateUtils.getTimeNextDay(mChooseTime);
        		updateChooseTime();
        		checkMaxTime();
        	}
        }else{
        	b = false;
        }
        return b;
	}

	@Override
	protected void checkMaxTime(){
		if(mMaxTime > 0){
			if(DateUtils.isDateDayEqual(mChooseTime, mMaxTime)){
				mTabAdapter.setEnableItem(R.string.next_day, false);
			}else{
				mTabAdapter.setEnableItem(R.string.next_day, true);
			}
		}else{
			mTabAdapter.setEnableItem(R.string.next_day, true);
		}
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// In start/end mode both keys get the same day-start value; otherwise the one key gets
		// either a formatted date or the raw number.
		long lTime = WUtils.getDayZeroClockSecond(getChooseTime());
		String sValue = String.valueOf(lTime);
		if(mIsHttpKeyStartEnd){
			values.put("start_time", sValue);
			values.put("end_time", sValue);
		}else{
			if(mIsStringHttpValue){
				values.put(mHttpKey, DateFormatUtils.format(lTime, DateFormatUtils.getDirectYMd()));
			}else{
				values.put(mHttpKey, sValue);
			}
			
		}
	}
}

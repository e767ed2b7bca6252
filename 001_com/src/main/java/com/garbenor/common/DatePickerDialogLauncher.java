/*
 * The setters return the launcher so calls can chain. onLaunch reads the fields at the moment it
 * is called, so the setters must come first. The launcher is also the dialog's listener, and
 * onDateSet turns the picked day into a Calendar for the OnDateChooseListener.
 */
package com.garbenor.common;

import android.app.Activity;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import java.util.Calendar;

/**
 * Shows a date picker dialog at a time, bounded by the max and min times (milliseconds; 0 or
 * less means no bound), and reports the chosen day.
 */
public class DatePickerDialogLauncher implements DatePickerDialog.OnDateSetListener{
	
	public static interface OnDateChooseListener{
		public void onDateChoosed(Calendar cal);
	}
	
	/**
	 * Defaults to the moment the launcher was made.
	 */
	private long mTime = System.currentTimeMillis();
	private long mMaxTime;
	private long mMinTime;
	private OnDateChooseListener mOnDateChooseListener;
	private DatePickerDialog mDialog;
	
	public DatePickerDialogLauncher setTime(long time){
		mTime = time;
		return this;
	}
	
	public DatePickerDialogLauncher setMaxTime(long time){
		mMaxTime = time;
		return this;
	}
	
	public DatePickerDialogLauncher setMinTime(long time){
		mMinTime = time;
		return this;
	}
	
	public DatePickerDialogLauncher setOnDateChooseListener(OnDateChooseListener listener){
		mOnDateChooseListener = listener;
		return this;
	}
	
	public DatePickerDialogLauncher onLaunch(Activity activity){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime);
		mDialog = new DatePickerDialog(activity, this, c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Bounds are applied to the picker before it is shown.
		if(mMaxTime > 0){
			mDialog.getDatePicker().setMaxDate(mMaxTime);
		}
		if(mMinTime > 0){
			mDialog.getDatePicker().setMinDate(mMinTime);
		}
		mDialog.show();
		return this;
	}
	
	public DatePicker getDatePicker(){
		// Null until onLaunch has run.
		return mDialog == null ? null : mDialog.getDatePicker();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if(mOnDateChooseListener != null){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mTime);
			// Starting from mTime keeps its time of day and replaces only the date. If mTime was
			// 14:30 on some day, picking another day gives 14:30 on that day.
			c.set(year, monthOfYear, dayOfMonth);
			mOnDateChooseListener.onDateChoosed(c);
		}
	}
}

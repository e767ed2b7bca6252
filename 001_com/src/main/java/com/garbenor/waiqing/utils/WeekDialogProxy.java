/*
 * Wraps a DatePickerDialog and is its date listener: the chosen day reaches onDateSet, which finds
 * its week by scanning week starts from TimeUtils and passes the result to the caller's listener.
 * init builds the dialog, so setMaxDate, setMinDate and show work right after construction.
 */
package com.garbenor.waiqing.utils;

import android.content.Context;

import com.garbenor.waiqing_core.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

/**
 * Picks a week: the user picks a day, and the listener gets that day's year and week number (the
 * Monday-to-Sunday weeks that TimeUtils counts) with the first and last day of the week.
 */
public class WeekDialogProxy implements DatePickerDialog.OnDateSetListener{
	
	public interface OnDateSetListener{
		/**
		 * week_start and week_end are days of the year.
		 */
		public void DateSet(DatePicker view,int year,int weekOfYear,int week_start,int week_end);
	}
	
	private DatePickerDialog mDialog;
	private OnDateSetListener mListener;
	
	public WeekDialogProxy(Context context,OnDateSetListener listener,long timeMillis){
		Calendar c = Calendar.getInstance();
		// A time of 0 or less keeps the current date.
		if(timeMillis > 0){
			c.setTimeInMillis(timeMillis);
		}
		init(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), listener);
	}
	
	public WeekDialogProxy(Context context,int year,int month,int day,OnDateSetListener listener){
		init(context, year, month, day, listener);
	}
	
	private void init(Context context,int year,int month,int day,OnDateSetListener listener){
		mListener = listener;
		mDialog = new DatePickerDialog(context, R.style.DatePickerDialog, this, year, month, day);
	}
	
	public void setMaxDate(long maxDate){
		mDialog.getDatePicker().setMaxDate(maxDate);
	}
	
	public void setMinDate(long minDate){
		mDialog.getDatePicker().setMinDate(minDate);
	}
	
	public void show(){
		mDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar chosen = Calendar.getInstance();
		// The last second of the chosen day, so a week starting on that day still counts as at or
		// before it.
		chosen.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
		int week = 1;
		Calendar start = Calendar.getInstance();
		// Keeps the last week of 1 to 54 whose start is at or before the chosen day and not in a
		// later year; week stays 1 when none qualifies.
		for(int i = 1;i <= 54;i++){
			start.setTimeInMillis(TimeUtils.getWeekTimeMillis(year, i));
			start.set(Calendar.HOUR_OF_DAY, 0);
			if(start.getTimeInMillis() <= chosen.getTimeInMillis() && start.get(Calendar.YEAR) <= year){
				week = i;
			}
		}
		start.setTimeInMillis(TimeUtils.getWeekTimeMillis(year, week));
		// These are days of the year, so a week crossing into a new year has weekEnd below
		// weekStart: a start of 362 in a 365-day year ends on day 3.
		int weekStart = start.get(Calendar.DAY_OF_YEAR);
		start.add(Calendar.DAY_OF_YEAR, 6);
		int weekEnd = start.get(Calendar.DAY_OF_YEAR);
		mListener.DateSet(view, year, week, weekStart, weekEnd);
	}
}

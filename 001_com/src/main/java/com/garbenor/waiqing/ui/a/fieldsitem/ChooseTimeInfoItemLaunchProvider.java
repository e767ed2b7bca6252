/*
 * Lets a fill-form item pick a date, and optionally a time of day, through date and time picker
 * dialogs, then hands the choice back to the activity as a data context whose id is the time in
 * epoch seconds. onLaunch seeds the date dialog from the item's current value and bounds it with
 * optional min and max providers. On date set it either finishes at midnight of that day or, when
 * mHasTime is set, chains to showTimePicker. buildFindResult and getTimeByFindResult convert
 * between seconds and data contexts, while the bound providers and the picker limits work in
 * milliseconds.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchProvider;
import com.garbenor.waiqing.activity.fun.TimeDataContextCreator;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;
import net.simonvt.datepicker.DatePickerDialog.OnDateSetListener;
import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

public class ChooseTimeInfoItemLaunchProvider implements InfoItemLaunchProvider{
	
	/**
	 * When true, picking a date opens a time dialog so the stored value carries hour and minute;
	 * otherwise the value is midnight of the chosen day.
	 */
	private boolean mHasTime;
	/**
	 * Turns the seconds string into the DataContext passed to setDataContextFromChoose.
	 */
	private TimeDataContextCreator mDataContextCreator;
	/**
	 * Optional bounds; null makes getMaxTime/getMinTime return 0, and onLaunch then sets no limit.
	 */
	private MaxTimeProvider mMaxTimeProvider;
	private MinTimeProvider mMinTimeProvider;
	
	public ChooseTimeInfoItemLaunchProvider(SimpleDateFormat sdf,boolean hasTime) {
		this(new TimeDataContextCreator(sdf), hasTime);
	}
	
	public ChooseTimeInfoItemLaunchProvider(TimeDataContextCreator dataContextCreator,boolean hasTime) {
		mDataContextCreator = dataContextCreator;
		mHasTime = hasTime;
	}
	
	public TimeDataContextCreator getTimeDataContextCreator(){
		return mDataContextCreator;
	}
	
	@Override
	public void onLaunch(final InfoItemLaunchInfo launchInfo, InfoItem ii,
			View v, final FillActivity activity) {
		// Items that cannot be clicked open no dialog.
		if(ii.canClick()){
			Calendar c = Calendar.getInstance();
			DataContext sfd = launchInfo.mFindResult;
			// Stored values are epoch seconds; 0 leaves the picker on the current date.
			final long lastTime = getTimeByFindResult(sfd);
			if(lastTime != 0){
				// Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
				c.setTimeInMillis(lastTime*1000);
			}
			OnDateSetListener listener = new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// A fresh Calendar with all clock fields zeroed, so without a time step the
					// result is midnight of the chosen day in the default time zone.
					final Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND,0);
					cal.set(Calendar.MILLISECOND,0);
					if(mHasTime){
						TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
							
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								// Seconds and milliseconds stay zero from the date step, so the
								// stored value is a whole minute.
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);
								long sTime = cal.getTimeInMillis();
								// Dropped to seconds to match what getTimeByFindResult reads back.
								sTime /= 1000;
								activity.setDataContextFromChoose(launchInfo.mId, buildFindResult(sTime));
							}
						};
						showTimePicker(activity, cal,lastTime,timeListener);
					}else{
						long sTime = cal.getTimeInMillis();
						sTime/=1000;
						activity.setDataContextFromChoose(launchInfo.mId, buildFindResult(sTime));
					}
				}
			};
			DatePickerDialog d = new DatePickerDialog(activity.getDialogContext(), 
					R.style.DatePickerDialog, listener,  c.get(Calendar.YEAR),  c.get(Calendar.MONTH),  c.get(Calendar.DAY_OF_MONTH));
			// Bounds are epoch milliseconds as DatePicker expects; 0 or negative means no limit.
			long maxTime = getMaxTime(sfd);
			if(maxTime > 0){
				DatePicker dp = d.getDatePicker();
				dp.setMaxDate(maxTime);
			}
			long minTime = getMinTime(sfd);
			if(minTime > 0){
				d.getDatePicker().setMinDate(minTime);
			}
			d.show();
		}
	}
	
	/**
	 * Opens a 24-hour time dialog seeded with the hour and minute of lastTime in seconds, or the
	 * current time when lastTime is 0.
	 */
	public TimePicker showTimePicker(FillActivity activity,Calendar calYMD,long lastTime,
			TimePickerDialog.OnTimeSetListener listener){
		Calendar c = Calendar.getInstance();
		if(lastTime != 0){
			c.setTimeInMillis(lastTime*1000);
		}
		TimePickerDialog  tp = new TimePickerDialog(activity.getDialogContext(),R.style.DatePickerDialog, listener,
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		tp.show();
		return tp.getTimePicker();
	}
	
	private DataContext buildFindResult(long sTime){
		return mDataContextCreator.createDataContext(String.valueOf(sTime));
	}
	
	/**
	 * Reads a stored value back as epoch seconds by parsing the context id; a null context gives
	 * 0.
	 */
	public static long getTimeByFindResult(DataContext findResult){
		return findResult == null ? 0 : SystemUtils.safeParseLong(findResult.getId());
	}
	
	public long getMinTime(DataContext findResult){
		return mMinTimeProvider == null ? 0 : mMinTimeProvider.getMinTime();
	}
	public long getMaxTime(DataContext findResult){
		return mMaxTimeProvider == null ? 0 : mMaxTimeProvider.getMaxTime();
	}
	
	
	/**
	 * Fixed upper bound in epoch milliseconds; returns this so setters can be chained.
	 */
	public ChooseTimeInfoItemLaunchProvider setMaxTime(final long time){
		setMaxTimeProvider(new MaxTimeProvider() {
			
			@Override
			public long getMaxTime() {
				return time;
			}
		});
		return this;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMinTime(final long time){
		setMinTimeProvider(new MinTimeProvider() {
			
			@Override
			public long getMinTime() {
				return time;
			}
		});
		return this;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMaxTimeProvider(MaxTimeProvider p){
		mMaxTimeProvider = p;
		return this;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMinTimeProvider(MinTimeProvider p){
		mMinTimeProvider = p;
		return this;
	}
	
	/**
	 * Bounds one picker by another field's value, read from the activity each time a dialog opens,
	 * so it can serve as either max or min. The stored seconds are scaled to milliseconds, and a
	 * field with no context gives 0, which disables the bound.
	 */
	public static class AnotherFieldsMaxTimeProvider implements MaxTimeProvider,MinTimeProvider{
		
		private String mFieldsId;
		private FillActivity mActivity;
		
		public AnotherFieldsMaxTimeProvider(String anotherFieldsId,FillActivity activity) {
			this.mFieldsId = anotherFieldsId;
			this.mActivity = activity;
		}

		@Override
		public long getMaxTime() {
			return getTimeByFindResult(mActivity.getDataContext(mFieldsId))*1000;
		}

		@Override
		public long getMinTime() {
			return getTimeByFindResult(mActivity.getDataContext(mFieldsId))*1000;
		}
	}
	
	public static interface MinTimeProvider{
		public long getMinTime();
	}
	
	public static interface MaxTimeProvider{
		public long getMaxTime();
	}
}

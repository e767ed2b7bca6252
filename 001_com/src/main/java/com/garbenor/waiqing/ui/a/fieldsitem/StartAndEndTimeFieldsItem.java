/*
 * Builds a fill row for a time range. A tap opens a date picker for the start and, once that is
 * picked, another for the end; each is followed by a time picker when setHasTime is on. The pair
 * is kept in the DataContext in seconds and shown as "start ~ end". One RangeHandler per build
 * serves as the row's launch provider, its http provider and its empty check.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;
import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

/**
 * A time range: tapping the row picks the start and then the end (dates, and times with
 * setHasTime). The context keeps both in seconds (start_time, end_time); they are sent under
 * the two http keys. Min and max providers bound the pickers, in milliseconds.
 */
public class StartAndEndTimeFieldsItem extends FieldsItem{
	
	/**
	 * Gives the earliest selectable instant in milliseconds; start_time and end_time arrive
	 * already multiplied by 1000. A result of 0 or less sets no bound.
	 */
	public interface MinTimeProvider{
		public long getMinTime(boolean isStart,long start_time,long end_time);
	}
	
	/**
	 * Gives the latest selectable instant in milliseconds, in the same units; 0 or less sets no
	 * bound.
	 */
	public interface MaxTimeProvider{
		public long getMaxTime(boolean isStart,long start_time,long end_time);
	}
	
	/**
	 * Returns one fixed bound, whichever picker is open.
	 */
	public static class SimpleMinTimeProvider implements MinTimeProvider{
		private long mTime;
		public SimpleMinTimeProvider(long time){
			mTime = time;
		}
		@Override
		public long getMinTime(boolean isStart, long start_time, long end_time) {
			return mTime;
		}
	}
	
	public static class SimpleMaxTimeProvider implements MaxTimeProvider{
		private long mTime;
		public SimpleMaxTimeProvider(long time){
			mTime = time;
		}
		@Override
		public long getMaxTime(boolean isStart, long start_time, long end_time) {
			return mTime;
		}
	}
	
	/**
	 * These keys are used both to read the range back and to send it.
	 */
	private String mStartKey = "start_time";
	private String mEndKey = "end_time";
	private boolean mHasTime;
	private boolean mCanEmptyOne;
	private MinTimeProvider mMinTimeProvider;
	private MaxTimeProvider mMaxTimeProvider;

	public StartAndEndTimeFieldsItem(String id) {
		super(id, WUtils.getString(R.string.start_end_time));
	}
	
	public StartAndEndTimeFieldsItem setHttpKey(String startKey,String endKey){
		mStartKey = startKey;
		mEndKey = endKey;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setHasTime(boolean hasTime){
		mHasTime = hasTime;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setMinTimeProvider(MinTimeProvider p){
		mMinTimeProvider = p;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setMaxTimeProvider(MaxTimeProvider p){
		mMaxTimeProvider = p;
		return this;
	}
	
	/**
	 * True lets one of the two times stay empty.
	 */
	public StartAndEndTimeFieldsItem setCanEmptyOne(boolean b){
		mCanEmptyOne = b;
		return this;
	}
	
	public StartAndEndTimeFieldsItem setFillValuesDataContextCreator(){
		setValuesDataContextCreator(new RangeValuesDataContextCreator());
		return this;
	}
	
	public StartAndEndTimeFieldsItem setDetailValuesDataContextCreator(){
		setValuesDataContextCreator(new RangeValuesDataContextCreator());
		return this;
	}
	
	/**
	 * Bounds of 0 or less are left out of the text. start=1000, end=0 gives "<start> ~ "; both 0
	 * give empty id and text.
	 */
	public DataContext buildDataContext(long start,long end){
		StringBuilder sb = new StringBuilder();
		if(start > 0){
			sb.append(formatTime(start));
		}
		sb.append(" ~ ");
		if(end > 0){
			sb.append(formatTime(end));
		}
		// The id is the start as text whenever either bound is set, so end-only gives "0".
		return new DataContext(start > 0 || end > 0 ? String.valueOf(start) : "", start, end, 
				start > 0 || end > 0 ? sb.toString() : "");
	}
	
	private String formatTime(long second){
		// The argument is in seconds; with mHasTime the text carries hours and minutes, otherwise
		// only the date.
		return mHasTime ? DateFormatUtils.formatBarsYMdHm(second) : DateFormatUtils.format(second, DateFormatUtils.getBarsYMd());
	}
	
	private class RangeValuesDataContextCreator implements ValuesDataContextCreator{
		@Override
		public DataContext createDataContext(Propertys p) {
			return buildDataContext(p.getLongValue(mStartKey), p.getLongValue(mEndKey));
		}
	}

	@Override
	public void onBuildFillItem(final FillActivity activity, InfoItemAdapter adapter) {
		// A new handler is made on each build, so its mActivity is the activity doing that build.
		RangeHandler handler = new RangeHandler(activity);
		setLaunchProvider(handler);
		setHttpProvider(handler);
		new FillActivity.FillItemBuilder(buildFillInfoItem(activity.getItemUIType()), getFillInfoBuilder()).build(adapter, activity);
		// The handler is registered under this item's id; it is also the InfoItemEmptyCheckPlugin
		// for this row.
		activity.registerIdPlugin(getId(), handler);
	}
	
	private class RangeHandler implements FillActivity.InfoItemLaunchProvider,
		FillActivity.FillDataContextHttpValueProvider,FillActivity.InfoItemEmptyCheckPlugin{
		
		private FillActivity mActivity;
		
		RangeHandler(FillActivity activity){
			mActivity = activity;
		}

		@Override
		public void onLaunch(InfoItemLaunchInfo li, InfoItem infoItem, View view, FillActivity activity) {
			if(!infoItem.canClick()){
				return;
			}
			// With nothing chosen yet, the result is null and both times start from 0.
			DataContext dc = li.mFindResult;
			final long oldEnd = dc == null ? 0 : dc.end_time;
			// The start picker opens on the old start and gets no chosen start; the old end is
			// only passed on to the providers.
			pickTime(true, dc == null ? 0 : dc.start_time, 0, oldEnd, new OnTimePicked() {
				@Override
				public void onPicked(final long start) {
					// The end picker opens on the old end and gets the new start, which raises its
					// minimum date.
					pickTime(false, oldEnd, start, oldEnd, new OnTimePicked() {
						@Override
						public void onPicked(long end) {
							// An end earlier than the start becomes the start; an end of 0 is kept
							// as unset.
							if(end > 0 && end < start){
								end = start;
							}
							mActivity.setDataContextFromChoose(getId(), buildDataContext(start, end));
						}
					});
				}
			});
		}
		
		/**
		 * current, start and end are in seconds; a current of 0 opens on today.
		 */
		private void pickTime(final boolean isStart,long current,long start,long end,final OnTimePicked l){
			final Calendar c = Calendar.getInstance();
			if(current > 0){
				c.setTimeInMillis(current * 1000);
			}
			DatePickerDialog d = new DatePickerDialog(mActivity.getDialogContext(), R.style.DatePickerDialog, 
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					final Calendar cal = Calendar.getInstance();
					// Without times, a start is 00:00:00 and an end 23:59:00 of its day, so the
					// range covers the whole last day. With times, the zeroes are overwritten by
					// the time picker.
					cal.set(year, monthOfYear, dayOfMonth, isStart || mHasTime ? 0 : 23, isStart || mHasTime ? 0 : 59, 0);
					cal.set(Calendar.MILLISECOND, 0);
					if(mHasTime){
						new TimePickerDialog(mActivity.getDialogContext(), R.style.DatePickerDialog, 
								new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);
								// Milliseconds are already 0, so dividing by 1000 loses nothing.
								l.onPicked(cal.getTimeInMillis() / 1000);
							}
						}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
					}else{
						l.onPicked(cal.getTimeInMillis() / 1000);
					}
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			long max = mMaxTimeProvider == null ? 0 : mMaxTimeProvider.getMaxTime(isStart, start * 1000, end * 1000);
			long min = mMinTimeProvider == null ? 0 : mMinTimeProvider.getMinTime(isStart, start * 1000, end * 1000);
			// For the end picker, a chosen start replaces the provider's minimum when the start is
			// later.
			if(!isStart && start > 0 && start * 1000 > min){
				min = start * 1000;
			}
			if(max > 0){
				d.getDatePicker().setMaxDate(max);
			}
			// A minimum is applied only when it is not past the maximum.
			if(min > 0 && (max <= 0 || min <= max)){
				d.getDatePicker().setMinDate(min);
			}
			d.show();
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
			// Both times go out in seconds under the two http keys, whatever the field's id is.
			p.put(mStartKey, result.start_time);
			p.put(mEndKey, result.end_time);
		}

		@Override
		public boolean onCheckEmpty(FillActivity activity, DataContext fr) {
			if(fr == null){
				return true;
			}
			// With start set and end 0, the row counts as empty unless mCanEmptyOne is true.
			return mCanEmptyOne ? fr.start_time <= 0 && fr.end_time <= 0 : fr.start_time <= 0 || fr.end_time <= 0;
		}
	}
	
	private interface OnTimePicked{
		public void onPicked(long second);
	}
}

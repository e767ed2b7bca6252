/*
 * Drives a month header with previous and next arrows and a year-month label. Times come from a
 * TimeProvider: if none is set before the plugin attaches, it wraps the R.id.mv calendar, keeps it
 * expanded, and updates the label when the calendar reports a chosen time. Otherwise the label is
 * filled from the given provider at once. Arrow clicks move one month back or forward through both
 * the provider and the label.
 */
package com.garbenor.waiqing.activity.choose;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CalendarMonthChooseHeadViewPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener, CalendarMonthWeekView.OnTimeChooseListener {
	
	/**
	 * Filled by FinalActivity.initInjectedView from the decor view in onAttachActivity; null
	 * before that.
	 */
	@ViewInject(idString="left")
	ImageView mViewLeft;
	@ViewInject(idString="right")
	View mViewRight;
	@ViewInject(idString="time")
	TextView mTextViewTime;
	
	private TimeProvider mTimeProvider;
	
	public CalendarMonthChooseHeadViewPlugin setTimeProvider(TimeProvider timePro){
		mTimeProvider = timePro;
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		FinalActivity.initInjectedView(this, activity.getWindow().getDecorView());
		
		if(mTimeProvider == null){
			CalendarMonthWeekView calendarView = (CalendarMonthWeekView) activity.findViewById(R.id.mv);
			mTimeProvider = new CalendarMonthWeekViewTimeProvider(calendarView);
			calendarView.setCanCollapse(false);
			calendarView.setIsCollapse(false);
			calendarView.addOnTimeChooseListener(this);
		}else{
			updateHeadTime(mTimeProvider.getCurrentTime());
		}
		// A half-turn rotation makes the left arrow point the opposite way from the right one.
		ViewHelper.setRotation(mViewLeft, 180f);
		mViewLeft.setOnClickListener(this);
		mViewRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.left){
			updateTime(DateUtils.getTimePrevMonth(mTimeProvider.getCurrentTime()));
		}else if(id == R.id.right){
			updateTime(DateUtils.getTimeNextMonth(mTimeProvider.getCurrentTime()));
		}
	}
	
	/**
	 * The provider gets the new time before the label is redrawn.
	 */
	public void updateTime(long time){
		mTimeProvider.onTimeChange(time);
		updateHeadTime(time);
	}
	
	/**
	 * Times are in milliseconds, and the formatter is passed seconds here: 1500000 ms becomes
	 * 1500.
	 */
	public void updateHeadTime(long time){
		mTextViewTime.setText(DateFormatUtils.format(time/1000, DateFormatUtils.getYM()));
	}

	@Override
	public void onTimeChoosed(long time) {
		updateHeadTime(time);
	}
	
	/**
	 * Both methods use milliseconds.
	 */
	public static interface TimeProvider{
		public long getCurrentTime();
		public void onTimeChange(long time);
	}
	
	private static class CalendarMonthWeekViewTimeProvider implements TimeProvider{

		private CalendarMonthWeekView mCalendarView;
		
		public CalendarMonthWeekViewTimeProvider(CalendarMonthWeekView calendarView){
			mCalendarView = calendarView;
		}
		
		@Override
		public long getCurrentTime() {
			return mCalendarView.getCurrentTime();
		}

		@Override
		public void onTimeChange(long time) {
			mCalendarView.setCurrentTime(time);
		}
		
	}
	
	/**
	 * Holds the time itself, starting at XApplication.getFixSystemTime, and registers itself with
	 * the activity when constructed. It adds the time in seconds under mHttpKey to HTTP
	 * parameters, and on a change it asks every RefreshActivityPlugin to refresh so they can load
	 * with the new value.
	 */
	public static class SimplePluginTimeProvider implements TimeProvider, HttpParamActivityPlugin{

		private String mHttpKey = "time";
		private long mTime;
		private BaseActivity mActivity;
		
		public SimplePluginTimeProvider(BaseActivity activity){
			activity.registerPlugin(this);
			mTime = XApplication.getFixSystemTime();
			mActivity = activity;
		}
		
		public SimplePluginTimeProvider setHttpKey(String httpKey){
			mHttpKey = httpKey;
			return this;
		}
		
		@Override
		public void onAddHttpParam(HashMap<String, String> values) {
			// Whole seconds by integer division: mTime 1999 gives "1".
			values.put(mHttpKey, String.valueOf(mTime/1000));
		}
		
		@Override
		public long getCurrentTime() {
			return mTime;
		}

		@Override
		public void onTimeChange(long time) {
			mTime = time;
			for(RefreshActivityPlugin ap : mActivity.getPlugins(RefreshActivityPlugin.class)){
				ap.onRefresh();
			}
		}
	}

}

/*
 * Tab host with a mileage web tab and a status tab that share one day selection. It owns a
 * TimeMenuActivityPlugin offering yesterday, the day before yesterday, or a custom date capped at
 * yesterday. The plugin sends the chosen day under "day_time". TimePlugin is added to each tab's
 * intent and registers that same plugin instance in each child activity. When a day is chosen,
 * onTimeChoosed updates the label and calls onRefresh on every RefreshActivityPlugin of each
 * created tab.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class UserTrackAnalysisTabActivity extends TitleTabViewPagerActivityGroup implements TimeMenuActivityPlugin.OnChooseTimeListener{

	private TimeMenuActivityPlugin mChooseTimeActivityPlugin;
	private TextView mTextViewTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// tvTime comes from the custom layout set in onInitAttribute.
		mTextViewTime = (TextView) findViewById(R.id.tvTime);
		mTextViewTime.setOnClickListener(this);
		addTab(R.string.locus_track_analysis_mileage, UserTrackWebActivity.class);
		addTab(R.string.locus_track_analysis_status, UserTrackAnalysisActivity.class);
		
		mChooseTimeActivityPlugin = new TimeMenuActivityPlugin(this).setOneHttpKey("day_time")
			.addChooseTime(R.string.yesterday)
			.addChooseTime(R.string.the_day_before_yesterday)
			.addChooseTime(R.string.custom_date)
			.setCustomTimeLaunchProvider(new TimeMenuActivityPlugin.ChooseDayCustomTimeLaunchProvider(){
				@Override
				public void onDateChoosed(Calendar cal) {
					long time = cal.getTimeInMillis();
					// A custom date becomes a range in seconds, from the start to the last second
					// of that day.
					mChooseTimeActivityPlugin.setTime(WUtils.getDayZeroClockSecond(time), WUtils.getDayLastSecond(time));
				}
			}.setMaxTime(DateUtils.getTimePrevDay(XApplication.getFixSystemTime())))
			.setDefaultItemIndex(0);
		// getStartTime is in seconds; updateTimeUI multiplies it by 1000 for date comparisons.
		updateTimeUI(mChooseTimeActivityPlugin.getStartTime());
		
		initViewPager();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.locus_user_track_tab_activity;
		ba.mTitleTextStringId = R.string.locus_user_track_analysis;
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}

	@Override
	protected void onSetTitleBackground(Drawable d) {
		// The drawable argument is ignored; the tab widget gets a fixed background.
		mTabWidget.setBackgroundResource(R.drawable.gen_subnav_bg);
	}
	
	@Override
	protected void onInitTabIntent(String title, Intent intent) {
		super.onInitTabIntent(title, intent);
		SystemUtils.addPluginClassName(intent, TimePlugin.class);
	}
	
	private static class TimePlugin extends ActivityPlugin<BaseActivity> {
		
		@Override
		protected void onAttachActivity(BaseActivity act) {
			super.onAttachActivity(act);

			// Assumes the child's parent is this activity group; the shared plugin lets every tab
			// read the same selected day.
			UserTrackAnalysisTabActivity parent = (UserTrackAnalysisTabActivity) act.getParent();
			act.registerPlugin(parent.mChooseTimeActivityPlugin);
		}
	}

	@Override
	public boolean isAddBackView() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvTime){
			mChooseTimeActivityPlugin.showDialog(this);
		}else{
			super.onClick(v);
		}
	}

	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		updateTimeUI(startTime);
		for(int pos = 0;pos < getPageCount();pos++){
			Activity activity = getActivity(pos);
			// Tabs that have not been created yet return null and are skipped.
			if(activity != null){
				BaseActivity ba = (BaseActivity) activity;
				for(RefreshActivityPlugin ap : ba.getPlugins(RefreshActivityPlugin.class)){
					ap.onRefresh();
				}
			}
		}
	}
	
	public void updateTimeUI(long time){
		if(DateUtils.isYestoday(time * 1000)){
			mTextViewTime.setText(R.string.yesterday);
		}else{
			// The thread-local calendar is shared, so its time is reset before stepping back two
			// days.
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(XApplication.getFixSystemTime());
			cal.add(Calendar.DAY_OF_YEAR, -2);
			if(DateUtils.isDateDayEqual(cal.getTimeInMillis(), time * 1000)){
				mTextViewTime.setText(R.string.the_day_before_yesterday);
			}else{
				// Dates other than yesterday and the day before are shown as month and day.
				mTextViewTime.setText(DateFormatUtils.format(time, DateFormatUtils.getBarsMd()));
			}
		}
	}
	
}

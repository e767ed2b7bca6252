/*
 * A calendar screen for picking one whole week. mCurrentTime always holds the first day of the
 * chosen week. A day click replaces it, and the redraw lets the week and day updaters highlight
 * the row and whiten the text of every day in that week. Saving returns the week's first and last
 * day as a DataContext under "result".
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.MonthView;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 日历选周视图
 *
 */
public class ChooseCalendarWeekTimeActivity extends BaseActivity implements
		MonthView.OnWeekViewUpdater,MonthView.OnDayViewUpdater,
		MonthView.OnDayClickListener{
		
	@ViewInject(idString = "mv")
	CalendarMonthWeekView	mCalendarView;
	
	private long			mCurrentTime;
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		addTextButtonInTitleRight(R.string.save);
		
		registerPlugin(mHeadPlugin = new CalendarMonthChooseHeadViewPlugin());
		DataContext dc = WUtils.getInputFindResult(this);
		long time = dc == null ? XApplication.getFixSystemTime() : dc.start_time;
		// This is reduced to the week's first day, so highlights that compare against
		// a week start match; the calendar still opens on the month of the time itself.
		mCurrentTime = DateUtils.getWeekFirstDay(time);
		mHeadPlugin.updateTime(time);
		
		mCalendarView.setShowSelect(false);
		mCalendarView.setOnDayClickListener(this);
		mCalendarView.setOnWeekViewUpdater(this);
		mCalendarView.addOnDayViewUpdater(this);
		mCalendarView.setBackgroundResource(R.drawable.gen_list_withe);
		findViewById(R.id.viewHead).setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = getIntent().getStringExtra("title");
		ba.mActivityLayoutId = R.layout.activity_choose_calendarweek;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		// The result is always built, with no emptiness check, because mCurrentTime is set in
		// onCreate and is never cleared.
		DataContext dc = new DataContext("", DateUtils.getWeekFirstDay(mCurrentTime), DateUtils.getWeekLastDay(mCurrentTime),"");
		Intent data = new Intent();
		data.putExtra("result", dc);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public void onUpdateWeekView(long time, View view) {
		// A week row is highlighted only when its time equals mCurrentTime exactly. This relies on
		// the row time being a week start in the same form that getWeekFirstDay returns.
		if(time == mCurrentTime){
			view.setBackgroundResource(R.drawable.tab_badge);
		}else{
			view.setBackgroundResource(0);
		}
		// The padding is zeroed after the background is set, because setting a background drawable
		// can apply that drawable's own padding.
		view.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void onUpdateDayView(long time,View view) {
		TextView tv = (TextView)view.findViewById(R.id.tvDay);
		// No else branch here, so days outside the chosen week keep whatever text color they
		// already had.
		if(DateUtils.getWeekFirstDay(time) == mCurrentTime){
			SystemUtils.setTextColorResId(tv, R.color.white);
		}
	}
	
	@Override
	public void onDayClicked(long time) {
		// A click on any day of a week selects that whole week.
		mCurrentTime = DateUtils.getWeekFirstDay(time);
		
		mCalendarView.updateMonthView();
	}

}

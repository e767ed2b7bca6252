/*
 * A calendar screen for picking a start and end day. onCreate reads an optional minimum day and a
 * previous result, then clamps the range so that minimum ≤ start ≤ end. Day clicks drive a
 * two-click state machine through mClickTime, and each change redraws the month so onUpdateDayView
 * can paint the range. Saving returns the range as a DataContext under "result". Registered
 * ChooseStartAndEndTimeIntercepterPlugin plugins can veto a two-day range before it is applied.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;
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
 * 日历选择起止日期视图
 *
 */
public class ChooseCalendarStartAndEndTimeActivity extends BaseActivity implements
		MonthView.OnDayViewUpdater, MonthView.OnDayClickListener{
	
	public static final String Extra_Tip = "tip";
		
	@ViewInject(idString = "mv")
	CalendarMonthWeekView	mCalendarView;
	
	/**
	 * Holds the first day of a pending two-click selection, or 0 when no first click is waiting.
	 */
	private long			mClickTime;
	
	private long			mStartTime;
	private long			mEndTime;
	
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		addTextButtonInTitleRight(R.string.save);
		WUtils.showView(this, R.id.viewTip);
		TextView tvTip = (TextView) findViewById(R.id.tvTip);
		tvTip.setText(getIntent().getStringExtra(Extra_Tip));
		
		registerPlugin(mHeadPlugin = new CalendarMonthChooseHeadViewPlugin());
		// The minimum defaults to the current fixed time, so earlier days are blocked unless the
		// caller passes "min_time". A value of 0 or less skips the trim to the start of the day.
		long minTime = getIntent().getLongExtra("min_time",XApplication.getFixSystemTime());
		if(minTime > 0){
			minTime = WUtils.getDayZeroClockMillis(minTime);
		}
		
		DataContext dc = WUtils.getInputFindResult(this);
		if(dc == null){
			// The helper returns seconds, so multiplying by 1000 gives the start of today in
			// milliseconds.
			mStartTime = WUtils.getDayZeroClockSecond(XApplication.getFixSystemTime()) * 1000l;
			mEndTime = mStartTime;
		}else{
			mStartTime = dc.start_time;
			mEndTime = dc.end_time;
		}
		// The clamps run in this order so the end is checked against the already-raised start. For
		// example, with a minimum on the 10th, a start on the 5th and an end on the 8th, both
		// become the 10th.
		if(mStartTime < minTime){
			mStartTime = minTime;
		}
		if(mEndTime < mStartTime){
			mEndTime = mStartTime;
		}
		
		mCalendarView.setMinTime(minTime);
		mHeadPlugin.updateTime(mStartTime);
		mCalendarView.setShowSelect(false);
		mCalendarView.setOnDayClickListener(this);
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
		// After the same day is clicked twice, both bounds are 0, and saving does nothing until a
		// new day is picked.
		if(mStartTime != 0 && mEndTime != 0){
			DataContext dc = new DataContext("",mStartTime,mEndTime,"");
			Intent data = new Intent();
			data.putExtra("result", dc);
			setResult(RESULT_OK,data);
			finish();
		}
	}

	@Override
	public void onUpdateDayView(long time,View view) {
		TextView tv = (TextView)view.findViewById(R.id.tvDay);
		// Days from start to end inclusive are highlighted. A single-day range draws a round mark
		// on the text, while a longer range draws left, middle and right caps on the cell.
		boolean isInrange = time >= mStartTime && time <= mEndTime;
		if(isInrange){
			if(DateUtils.isDateDayEqual(mStartTime, mEndTime)){
				view.setBackgroundResource(0);
				tv.setBackgroundResource(R.drawable.calendar_select_bg);
			}else{
				if(time == mStartTime){
					view.setBackgroundResource(R.drawable.calendar_range_select_left);
				}else if(time == mEndTime){
					view.setBackgroundResource(R.drawable.calendar_range_select_right);
				}else{
					view.setBackgroundResource(R.drawable.calendar_range_select_middle);
				}
				tv.setBackgroundResource(0);
			}
			SystemUtils.setTextColorResId(tv, R.color.white);
		}else{
			// Text color is not reset for days outside the range. Only the backgrounds are
			// cleared.
			view.setBackgroundResource(0);
			tv.setBackgroundResource(0);
		}
	}
	
	@Override
	public void onDayClicked(long time) {
		// The first click selects that single day and waits for a second one. Clicking the same
		// day again clears everything. A different day forms the range in sorted order: clicking
		// the 10th and then the 5th gives start 5th and end 10th.
		if(mClickTime == 0){
			mEndTime = mStartTime = mClickTime = time;
		}else{
			if(mClickTime == time){
				mEndTime = mStartTime = mClickTime = 0;
			}else{
				long startTime,endTime;
				if(mClickTime > time){
					startTime = time;
					endTime = mClickTime;
				}else{
					startTime = mClickTime;
					endTime = time;
				}
				for(ChooseStartAndEndTimeIntercepterPlugin p : getPlugins(ChooseStartAndEndTimeIntercepterPlugin.class)){
					if(p.onInteceptChooseStartAndEndTime(startTime,endTime)){
						// A veto returns before the range is committed and before the redraw.
						// mClickTime stays set, so the next click still pairs with the first one.
						return;
					}
				}
				mStartTime = startTime;
				mEndTime = endTime;
				mClickTime = 0;
			}
		}
		mCalendarView.updateMonthView();
	}
	
	/**
	 * 当选择日期,点击两个日期前的拦截
	 */
	public interface ChooseStartAndEndTimeIntercepterPlugin extends ActivityBasePlugin{
		
		/**
		 *  拦截之后的动作,比如提示
		 * @param startTime
		 * @param endTime
		 * @return 返回true,拦截点击两个日期后的操作
		 */
		public boolean onInteceptChooseStartAndEndTime(long startTime,long endTime);
	}
	
}

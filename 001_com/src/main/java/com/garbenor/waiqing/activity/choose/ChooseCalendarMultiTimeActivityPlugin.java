/*
 * Lets the user pick several days on the R.id.mv calendar, and with week mode also whole weekdays
 * plus single-day exceptions to them. onUpdateDayView highlights the selection, clicks toggle it,
 * and onAddHttpParam sends it as JSON arrays of seconds. The selection counts as empty while it
 * equals the baseline copied in set(). Each change redraws the calendar and asks every
 * EmptyCheckExecutePlugin to recheck.
 */
package com.garbenor.waiqing.activity.choose;

import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.EmptyCheckDataPlugin;
import com.garbenor.waiqing.activity.fun.EmptyCheckExecutePlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.MonthView;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ChooseCalendarMultiTimeActivityPlugin extends ActivityPlugin<BaseActivity>
							implements MonthView.OnDayViewUpdater, MonthView.OnDayClickListener,HttpParamActivityPlugin, EmptyCheckDataPlugin{

	private CalendarMonthWeekView mCalendarView;
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	private String mHttpDayKey = "choose_day";
	private String mHttpWeekKey = "week";
	private String mHttpUnTimeKey = "unneed_day";
	
	/**
	 * Week mode; setCanSelectWeek(true) creates the week and exception lists that onDayClicked and
	 * onUpdateDayView then use.
	 */
	private boolean mbCanSelectWeek;
	
	private List<Integer> mInitWeeks;
	private List<Long> mInitUnTimes;
	
	private List<Long> mInitTimes = new ArrayList<Long>();
	/**
	 * Explicitly chosen days in milliseconds, matched by exact value against the times the
	 * calendar passes in.
	 */
	private List<Long> mTimes = new ArrayList<Long>();
	private List<Integer> mWeeks;
	private List<Long> mUnTimes;
	
	/**
	 * Uses the first registered plugin only; with none, returns an immutable empty list.
	 */
	public static List<Long> getSelectTimes(BaseActivity activity){
		List<Long> temp = Collections.emptyList();
		for(ChooseCalendarMultiTimeActivityPlugin p : activity.getPlugins(ChooseCalendarMultiTimeActivityPlugin.class)){
			temp = p.getSelectTimes();
			break;
		}
		return temp;
	}
	
	/**
	 * Passing true replaces all four week lists with new empty ones, so call it before set();
	 * false keeps the existing lists.
	 */
	public ChooseCalendarMultiTimeActivityPlugin setCanSelectWeek(boolean b){
		mbCanSelectWeek = b;
		if(b){
			mWeeks = new ArrayList<Integer>();
			mUnTimes = new ArrayList<Long>();
			
			mInitWeeks = new ArrayList<Integer>();
			mInitUnTimes = new ArrayList<Long>();
		}
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		mCalendarView = (CalendarMonthWeekView) activity.findViewById(R.id.mv);
		activity.registerPlugin(mHeadPlugin = new CalendarMonthChooseHeadViewPlugin());
		
		mHeadPlugin.updateTime(XApplication.getFixSystemTime());
		mCalendarView.setShowSelect(false);
		
		mCalendarView.setOnDayClickListener(this);
		mCalendarView.addOnDayViewUpdater(this);
		
		mCalendarView.setBackgroundResource(R.drawable.gen_list_withe);
		activity.findViewById(R.id.viewHead).setBackgroundColor(activity.getResources().getColor(R.color.white));
	}
	
	public List<Long> getSelectTimes(){
		return mTimes;
	}
	
	public List<Integer> getSelectWeeks(){
		return mWeeks;
	}
	
	public List<Long> getUnTimes(){
		return mUnTimes;
	}
	
	/**
	 * Appends to the current selection rather than replacing it, then copies the result as the
	 * baseline that onCheckDataEmpty compares with.
	 */
	public void set(Collection<Long> times,Collection<Integer> weeks,Collection<Long> untime){
		boolean bNotify = false;
		if(times != null){
			mTimes.addAll(times);
			bNotify = true;
		}
		if(weeks != null){
			if(mWeeks == null){
				mWeeks = new ArrayList<Integer>();
			}
			mWeeks.addAll(weeks);
			bNotify = true;
		}
		if(untime != null){
			if(mUnTimes == null){
				mUnTimes = new ArrayList<Long>();
			}
			mUnTimes.addAll(untime);
			bNotify = true;
		}
		// The baseline is copied even when every argument is null.
		mInitTimes.clear();
		mInitTimes.addAll(mTimes);
		// the initial week state only exists when week selection is enabled
		if(mInitWeeks != null){
			mInitWeeks.clear();
			mInitWeeks.addAll(mWeeks);
		}
		if(mInitUnTimes != null){
			mInitUnTimes.clear();
			mInitUnTimes.addAll(mUnTimes);
		}
		if(bNotify){
			chooseTimeChanged();
		}
	}

	/**
	 * Days before the calendar's minimum are skipped. An explicit day is highlighted, and in week
	 * mode a day whose weekday is chosen is highlighted unless it is an exception. Unselected days
	 * are not reset here.
	 */
	@Override
	public void onUpdateDayView(long time, View view) {
		if(time < mCalendarView.getMinTime()){
			return;
		}
		final TextView tv = (TextView) view.findViewById(R.id.tvDay);
		if(mTimes.contains(time)){
			tv.setBackgroundResource(R.drawable.calendar_select_bg);
			SystemUtils.setTextColorResId(tv, R.color.white);
		}else{
			if(mbCanSelectWeek){
				if(!mUnTimes.contains(time)){
					int week = timeToWeek(time);
					if(mWeeks.contains(week)){
						tv.setBackgroundResource(R.drawable.calendar_select_bg);
						SystemUtils.setTextColorResId(tv, R.color.white);
					}
				}
			}
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Each list is sent only when not empty, in milliseconds divided by 1000; mTimes
		// [86400000] gives "[86400]".
		JSONArray ja;
		if(mTimes.size()>0){
			ja = new JSONArray();
			for(Long l : mTimes){
				ja.put(l/1000);
			}
			values.put(mHttpDayKey, ja.toString());
		}
		if(!WUtils.isCollectionEmpty(mWeeks)){
			ja = new JSONArray();
			for(Integer i : mWeeks){
				ja.put(i.intValue());
			}
			values.put(mHttpWeekKey, ja.toString());
		}
		if(!WUtils.isCollectionEmpty(mUnTimes)){
			ja = new JSONArray();
			for(Long l : mUnTimes){
				ja.put(l/1000);
			}
			values.put(mHttpUnTimeKey, ja.toString());
		}
	}
	
	/**
	 * Calendar numbers Sunday 1 to Saturday 7; subtracting 1 and mapping 0 to 7 gives Monday 1 to
	 * Sunday 7, in the thread-local calendar's time zone.
	 */
	public static int timeToWeek(long time){
		Calendar cal = DateUtils.ThreadLocalCalendar.get();
		cal.setTimeInMillis(time);
		int week = cal.get(Calendar.DAY_OF_WEEK)-1;
		if(week == 0){
			week = 7;
		}
		return week;
	}
	
	/**
	 * In week mode, a day whose weekday is chosen toggles as an exception; any other day toggles
	 * as an explicit pick, and adding it also drops a stale exception. The long argument boxes to
	 * Long, so remove works by value, not by index.
	 */
	@Override
	public void onDayClicked(long time) {
		if(mbCanSelectWeek){
			int week = timeToWeek(time);
			if(mWeeks.contains(week)){
				if(mUnTimes.contains(time)){
					mUnTimes.remove(time);
				}else{
					mUnTimes.add(time);
				}
			}else{
				if(mTimes.contains(time)){
					mTimes.remove(time);
				}else{
					mUnTimes.remove(time);
					mTimes.add(time);
				}
			}
		}else{
			if(mTimes.contains(time)){
				mTimes.remove(time);
			}else{
				mTimes.add(time);
			}
		}
		chooseTimeChanged();
	}

	/**
	 * List equality depends on order. With baseline [a, b], clicking a off and on gives [b, a],
	 * which no longer counts as empty.
	 */
	@Override
	public boolean onCheckDataEmpty() {
		boolean b = mInitTimes.equals(mTimes);
		if(b){
			if(mbCanSelectWeek){
				b = mInitWeeks.equals(mWeeks) && mInitUnTimes.equals(mUnTimes);
			}
		}
		return b;
	}
	
	/**
	 * Turning a weekday off drops its exceptions. Turning it on also drops explicit days on that
	 * weekday because the week now covers them; the cast makes remove work by value.
	 */
	public void onWeekClicked(View v,int week){
		if(mWeeks.contains(week)){
			mWeeks.remove((Integer)week);
			clearUnTimesInWeek(week);
		}else{
			clearUnTimesInWeek(week);
			clearTimesInWeek(week);
			mWeeks.add(week);
		}
		chooseTimeChanged();
	}
	
	private void chooseTimeChanged(){
		mCalendarView.updateMonthView();
		for(EmptyCheckExecutePlugin p : mActivity.getPlugins(EmptyCheckExecutePlugin.class)){
			p.requestCheckEmptyData();
		}
	}
	
	/**
	 * Matches are gathered first and removed afterwards, so the list is never changed while the
	 * loop iterates it.
	 */
	public void clearTimesInWeek(int week){
		List<Long> temp = new ArrayList<Long>();
		for(long time : mTimes){
			int w = timeToWeek(time);
			if(w == week){
				temp.add(time);
			}
		}
		mTimes.removeAll(temp);
	}
	
	public void clearUnTimesInWeek(int week){
		List<Long> temp = new ArrayList<Long>();
		for(long time : mUnTimes){
			int w = timeToWeek(time);
			if(w == week){
				temp.add(time);
			}
		}
		mUnTimes.removeAll(temp);
	}

}

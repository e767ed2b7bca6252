/*
 * Turns a localized time-range name such as today or this month into start and end times in
 * seconds, and feeds them to an activity. A pick comes from the single-choice dialog, a
 * TimeMenuShower or a setter, and passes through updateTime, then updateTitle and onTimeChoosed;
 * onAddHttpParam later copies the times into request parameters. mSelectIndex, mStartTime and
 * mEndTime are shared by all these paths. Items should be added before the activity attaches,
 * because attaching selects item 0 when nothing is selected yet.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 时间选择
 */
public class TimeMenuActivityPlugin extends ActivityPlugin<BaseActivity> 
		implements HttpParamActivityPlugin,TabButtonClickActivityPlugin{
	
	/**
	 * When set, only the start time is sent, under this key, instead of the start and end keys.
	 */
	private String mOneHttpKey;
	private String mHttpKeyStartTime = "time_start";
	private String mHttpKeyEndTime = "time_end";
	
	/**
	 * Index into mItems; -1 means no item chosen, and indexOf also yields -1 for a name not in the
	 * list.
	 */
	private int mSelectIndex = -1;
	private List<String> mItems = new ArrayList<String>();
	private OnTitleUpdateListener mTitleUpdateListener;
	private CustomTimeLaunchProvider mCustomTimeLaunchProvider;
	/**
	 * In seconds. The all range sets both to 0, which onAddHttpParam sends as empty strings.
	 */
	private long mStartTime;
	private long mEndTime;
	private long mMaxTime;//最大时间，秒
	private boolean mAddHttpValues = true;//是否添加HttpValue
	
	private Class<?> mCustomChooseDateActivityCls = ChooseStartAndEndTime2Activity.class;
	
	private int mRequestCode_ChooseTime = 140;
	/**
	 * Base title taken from the TextView the first time, so later updates replace the suffix
	 * instead of stacking it.
	 */
	private String mTitle;
	private OnChooseTimeListener mListener;
	private TimeMenuShower mTimeMenuShower;
	
	public TimeMenuActivityPlugin(OnChooseTimeListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		// Item 0 is selected on the first attach. An earlier selection only needs its title
		// redrawn now, because updateTitle without a listener needs mActivity.
		if(mSelectIndex == -1){
			setDefaultItemIndex(0);
		}else{
			updateTitle();
		}
	}
	
	public TimeMenuActivityPlugin setTimeMenuShower(TimeMenuShower s){
		mTimeMenuShower = s;
		mTimeMenuShower.onAttachTimeMenuActivityPlugin(this);
		return this;
	}
	
	/**
	 * 设置更新标题
	 */
	public TimeMenuActivityPlugin setOnTitleUpdateListener(OnTitleUpdateListener l){
		mTitleUpdateListener = l;
		return this;
	}
	
	public TimeMenuActivityPlugin setCustomTimeLaunchProvider(CustomTimeLaunchProvider p){
		mCustomTimeLaunchProvider = p;
		return this;
	}
	
	public TimeMenuActivityPlugin setOneHttpKey(String key){
		mOneHttpKey = key;
		return this;
	}
	
	public TimeMenuActivityPlugin setStartAndEndTimeHttpKey(String startKey,String endKey){
		mHttpKeyStartTime = startKey;
		mHttpKeyEndTime = endKey;
		return this;
	}
	
	public TimeMenuActivityPlugin addChooseTime(int resId){
		// Items are stored as resolved strings and all lookups compare names, so an item acts as a
		// preset only if it equals a string that updateTime checks.
		mItems.add(WUtils.getString(resId));
		return this;
	}
	
	public TimeMenuActivityPlugin setDefaultItemIndex(int index){
		// The index is kept only when the item exists and is a preset range; a custom-date item
		// leaves mSelectIndex unchanged.
		String str = WUtils.getItem(index, mItems);
		if(str != null && updateTime(str)){
			mSelectIndex = index;
			updateTitle();
		}
		return this;
	}
	
	public TimeMenuActivityPlugin setDefaultItem(int resId){
		return setDefaultItem(WUtils.getString(resId));
	}
	
	public TimeMenuActivityPlugin setDefaultItem(String timeName){
		// The times are set even for a preset name that was never added; the index then becomes -1
		// and the title shows no item.
		if(updateTime(timeName)){
			mSelectIndex = mItems.indexOf(timeName);
			updateTitle();
		}
		return this;
	}
	
	public TimeMenuActivityPlugin setDefaultItem(long startTime,long endTime){
		// calculateTimeName overwrites mStartTime and mEndTime while it tries presets, so the
		// given times must be stored after it. They are stored uncapped, and a range matching no
		// preset selects the custom date item.
		String name = calculateTimeName(startTime, endTime);
		mStartTime = startTime;
		mEndTime = endTime;
		if(TextUtils.isEmpty(name)){
			mSelectIndex = mItems.indexOf(WUtils.getString(R.string.custom_date));
			updateTitle();
		}else{
			mSelectIndex = mItems.indexOf(name);
			updateTitle();
		}
		return this;
	}
	
	public TimeMenuActivityPlugin setCustomChooseDateActivityClass(Class<?> cls){
		mCustomChooseDateActivityCls = cls;
		return this;
	}
	
	/**
	 * 设置最大时间，单位毫秒
	 * @param maxTime 单位毫秒
	 */
	public TimeMenuActivityPlugin setMaxTime(long maxTime){
		// Stored in seconds: setMaxTime(5000) gives 5, and any preset end time above 5 is then cut
		// to 5.
		mMaxTime = maxTime / 1000;
		return this;
	}
	
	public void setAddHttpValues(boolean b){
		mAddHttpValues = b;
	}
	
	public int getSelectIndex(){
		return mSelectIndex;
	}
	
	public List<String> getItems(){
		return Collections.unmodifiableList(mItems);
	}
	
	public long getStartTime(){
		return mStartTime;
	}
	
	public long getEndTime(){
		return mEndTime;
	}
	
	public void chooseTime(String timeName){
		chooseTime(mActivity,timeName,mItems.indexOf(timeName));
	}
	
	public void chooseTime(final Activity activity,String timeName,int which){
		// Preset names apply at once. The custom date name opens a chooser whose result arrives
		// later, through onActivityResult or the provider. Any other name does nothing.
		if(updateTime(timeName)){
			mSelectIndex = which;
			updateTitle();
			onTimeChoosed();
		}else if(timeName.equals(WUtils.getString(R.string.custom_date))){
			if(mCustomTimeLaunchProvider == null){
				Bundle b = new Bundle();
				b.putString("id", WUtils.getString(R.string.custom_date));
				SystemUtils.launchActivityForResult(activity,mCustomChooseDateActivityCls, b, mRequestCode_ChooseTime);
			}else{
				mCustomTimeLaunchProvider.onLaunchCustomTime(mActivity,mStartTime,mEndTime);
			}
		}
	}
	
	public void showDialog(final Activity activity){
		if(mItems.size() > 0){
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			// This makes the dialog preselect a row; if item 0 is not a preset, the index stays -1
			// and no row is checked.
			if(mSelectIndex == -1){
				setDefaultItemIndex(0);
			}
			final String items[] = new String[mItems.size()];
			mItems.toArray(items);
			b.setSingleChoiceItems(items, mSelectIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if(which >= 0 && which < items.length){
						String item = items[which];
						chooseTime(activity,item,which);
					}
				}
			});
			AlertDialog d = b.create();
			d.setCanceledOnTouchOutside(true);
			d.show();
		}
	}
	
	/**
	 * Maps a range in seconds back to a preset name, trying presets in this order and returning
	 * the first match, or null. Today is checked by calendar day only, so 9:00 to 10:00 of the
	 * current day also counts as today. Each later check runs updateTime, leaving the time fields
	 * set to the last preset tried.
	 */
	private String calculateTimeName(long startTime,long endTime){
		long curTime = XApplication.getFixSystemTime();
		if(DateUtils.isDateDayEqual(curTime, startTime*1000) && DateUtils.isDateDayEqual(curTime, endTime*1000)){
			return WUtils.getString(R.string.today);
		}else if(isTimeName(R.string.all, startTime, endTime)){
			return WUtils.getString(R.string.all);
		}else if(isTimeName(R.string.yesterday, startTime, endTime)){
			return WUtils.getString(R.string.yesterday);
		}else if(isTimeName(R.string.this_week, startTime, endTime)){
			return WUtils.getString(R.string.this_week);
		}else if(isTimeName(R.string.last_week, startTime, endTime)){
			return WUtils.getString(R.string.last_week);
		}else if(isTimeName(R.string.this_month, startTime, endTime)){
			return WUtils.getString(R.string.this_month);
		}else if(isTimeName(R.string.last_month, startTime, endTime)){
			return WUtils.getString(R.string.last_month);
		}else if(isTimeName(R.string.the_day_before_yesterday, startTime, endTime)){
			return WUtils.getString(R.string.the_day_before_yesterday);
		}else if(isTimeName(R.string.this_quarter, startTime, endTime)){
			return WUtils.getString(R.string.this_quarter);
		}
		return null;
	}
	
	private boolean isTimeName(int resId,long startTime,long endTime){
		updateTime(WUtils.getString(resId));
		return mStartTime == startTime && mEndTime == endTime;
	}
	
	/**
	 * Computes both bounds in seconds from XApplication's current time and returns true for a
	 * known preset. An unknown name returns false and leaves both fields untouched.
	 */
	protected boolean updateTime(String item) {
		long curTime = XApplication.getFixSystemTime();
		if (item.equals(WUtils.getString(R.string.all))) {
            mStartTime = 0;
            mEndTime = 0;
        }else if(item.equals(WUtils.getString(R.string.today))){
			mStartTime = WUtils.getDayZeroClockSecond(curTime);
			mEndTime = WUtils.getDayLastSecond(curTime);
        }else if(item.equals(WUtils.getString(R.string.yesterday))){
        	long time = DateUtils.getTimePrevDay(curTime);
        	mStartTime = WUtils.getDayZeroClockSecond(time);
        	mEndTime = WUtils.getDayLastSecond(time);
        }else if(item.equals(WUtils.getString(R.string.this_week))){
			mStartTime = DateUtils.getWeekFirstDay(curTime) / 1000;
			mEndTime = DateUtils.getWeekLastDay(curTime) / 1000;
        }else if(item.equals(WUtils.getString(R.string.this_month))){
			mStartTime = DateUtils.getMonthFirstDay(curTime) / 1000;
			mEndTime = DateUtils.getMonthLastDay(curTime) / 1000;
        }else if(item.equals(WUtils.getString(R.string.last_month))){
			long time = DateUtils.getTimePrevMonth(curTime);
			mStartTime = DateUtils.getMonthFirstDay(time) / 1000;
			mEndTime = DateUtils.getMonthLastDay(time) / 1000;
        }else if(item.equals(WUtils.getString(R.string.this_quarter))){
			mStartTime = DateUtils.getQuarterFirstDay(curTime) / 1000;
			mEndTime = DateUtils.getQuarterLastDay(curTime) / 1000;
        }else if(item.equals(WUtils.getString(R.string.last_week))){
        	long time = DateUtils.getPrevWeek(curTime);
        	mStartTime = DateUtils.getWeekFirstDay(time) / 1000;
        	mEndTime = DateUtils.getWeekLastDay(time) / 1000;
        }else if(item.equals(WUtils.getString(R.string.nearly_three_month))){
        	// The per-thread Calendar is reset with setTimeInMillis before use. Going back two
        	// months and taking that month's first day covers three calendar months: in May the
        	// start is the first of March, and the end is now, not the end of a day.
        	Calendar cal = DateUtils.ThreadLocalCalendar.get();
        	cal.setTimeInMillis(curTime);
        	cal.add(Calendar.MONTH, -2);
        	mStartTime = DateUtils.getMonthFirstDay(cal.getTimeInMillis()) / 1000;
        	mEndTime = curTime/1000;
        }else if(item.equals(WUtils.getString(R.string.the_day_before_yesterday))){
        	Calendar cal = DateUtils.ThreadLocalCalendar.get();
        	cal.setTimeInMillis(curTime);
        	cal.add(Calendar.DAY_OF_YEAR, -2);
        	long time = cal.getTimeInMillis();
        	mStartTime = WUtils.getDayZeroClockSecond(time);
        	mEndTime = WUtils.getDayLastSecond(time);
        }else{
			return false;
		}
		checkMaxTime();
		return true;
	}
	
	/**
	 * Only the end is cut, and only for preset ranges; with mMaxTime 0 nothing changes, and a
	 * start beyond the cap is left as it is.
	 */
	protected void checkMaxTime() {
		if(mMaxTime > 0 && mEndTime > mMaxTime){
			mEndTime = mMaxTime;
		}
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tbi) {
		boolean bHandle = false;
        // Only the tab whose id is the choose-time string opens the dialog; the return value
        // reports whether the click was handled.
        if (tbi.getId().equals(WUtils.getString(R.string.choose_time))){
        	showDialog(mActivity);
        	bHandle = true;
        }
		return bHandle;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		if(mAddHttpValues){
			long startTime = mStartTime;
			long endTime = mEndTime;
			// Without a single key, both bounds are sent; the all range (0 and 0) becomes two
			// empty values, while with a single key even all sends its start.
			if(TextUtils.isEmpty(mOneHttpKey)){
				if(startTime == 0 && endTime == 0){
					values.put(mHttpKeyStartTime, "");
					values.put(mHttpKeyEndTime, "");
				}else{
					values.put(mHttpKeyStartTime, String.valueOf(startTime));
					values.put(mHttpKeyEndTime, String.valueOf(endTime));
				}
			}else{
				values.put(mOneHttpKey, String.valueOf(startTime));
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == mRequestCode_ChooseTime && resultCode == Activity.RESULT_OK){
			// The custom item is selected first, and setTime is told not to recompute it, so a
			// chosen span equal to a preset still shows as custom.
			DataContext r = WUtils.getReturnFindResult(data);
			mSelectIndex = mItems.indexOf(WUtils.getString(R.string.custom_date));
			setTime(r.start_time, r.end_time, false);
		}
	}
	
	public void setTime(long startTime,long endTime){
		setTime(startTime, endTime,true);
	}
	
	public void setTime(long startTime,long endTime,boolean bUpdateSelect){
		if(bUpdateSelect){
			String timeName = calculateTimeName(startTime, endTime);
			if(TextUtils.isEmpty(timeName)){
				mSelectIndex = mItems.indexOf(WUtils.getString(R.string.custom_date));
			}else{
				mSelectIndex = mItems.indexOf(timeName);
			}
		}
		mStartTime = startTime;
		mEndTime = endTime;
		updateTitle();
		onTimeChoosed();
	}

	/**
	 * A title listener replaces the default handling entirely; otherwise the activity's screen
	 * title is used, and nothing happens before attach.
	 */
	public void updateTitle() {
		if(mTitleUpdateListener == null){
			if(mActivity != null && mActivity.getBaseScreen() != null){
				updateTitle(mActivity.getBaseScreen().getTextViewTitle());
			}
		}else{
			String item = WUtils.getItem(mSelectIndex, mItems);
			mTitleUpdateListener.onUpdateTitle(this, item);
		}
	}
	
	public void updateTitle(TextView tv) {
		if(tv != null){
			// The original title is captured once, so each update rebuilds from it: title T with
			// this month becomes T(this month), not T(...)(...).
			if(mTitle == null){
				mTitle = String.valueOf(tv.getText());
			}
			StringBuffer sb = new StringBuffer(mTitle);
			String item = WUtils.getItem(mSelectIndex, mItems);
			// Today and yesterday show the formatted start time instead of their name; custom date
			// or no item leaves the base title unchanged.
			if (!(WUtils.getString(R.string.today)).equals(item) 
					&& !(WUtils.getString(R.string.yesterday)).equals(item)) {
				if(!TextUtils.isEmpty(item) && !WUtils.getString(R.string.custom_date).equals(item)){
					sb.append("(").append(item).append(")");
				}
			}else {
				sb.append("(").append(DateFormatUtils.format(mStartTime, DateFormatUtils.getBarsMd())).append(")");
			}
			tv.setText(sb);
		}
	}
	
	protected void onTimeChoosed(){
		// A listener takes precedence; without one a pull-to-refresh activity reloads, and
		// otherwise the new range is only stored.
		if(mListener != null){
			mListener.onTimeChoosed(mStartTime, mEndTime);
		}else if(mActivity != null && mActivity instanceof PullToRefreshActivity){
			((PullToRefreshActivity)mActivity).startRefresh();
		}
	}

	public static interface OnChooseTimeListener{
		public void onTimeChoosed(long startTime,long endTime);
	}
	
	public static interface OnTitleUpdateListener{
		public void onUpdateTitle(TimeMenuActivityPlugin ap,String item);
	}
	
	/**
	 * 自定义时间
	 */
	public static interface CustomTimeLaunchProvider{
		/**
		 * @param startTime 秒
		 * @param endTime 秒
		 */
		public void onLaunchCustomTime(Activity activity,long startTime,long endTime);
	}
	
	/**
	 * Opens a date picker at the current start, converted from seconds to milliseconds, bounded by
	 * mMinTime and mMaxTime; handling the chosen date is left to subclasses through
	 * OnDateChooseListener.
	 */
	public static abstract class ChooseDayCustomTimeLaunchProvider 
			implements CustomTimeLaunchProvider,DatePickerDialogLauncher.OnDateChooseListener{
		
		long mMinTime;
		long mMaxTime;
		
		public ChooseDayCustomTimeLaunchProvider setMaxTime(long time){
			mMaxTime = time;
			return this;
		}
		
		@Override
		public void onLaunchCustomTime(Activity activity, long startTime, long endTime) {
			new DatePickerDialogLauncher()
			.setTime(1000*startTime)
			.setMaxTime(mMaxTime)
			.setMinTime(mMinTime)
			.setOnDateChooseListener(this)
			.onLaunch(activity);
		}
		
	}
	
}

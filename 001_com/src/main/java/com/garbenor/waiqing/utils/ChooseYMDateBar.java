/*
 * Month picker bar that an activity plugs in: create() wires it to a tab adapter and a listener,
 * registers it as a plugin, picks a starting time and adds a choose button plus previous and next
 * buttons. Each click or dialog choice updates mChooseTime in milliseconds, tells the listener,
 * and re-runs checkMaxTime so next stays disabled within the maximum's month. When requests are
 * built, onAddHttpParam writes the chosen time under mHttpKey. Subclasses change the step by
 * overriding onAddTabItem, onTabButtonClicked and checkMaxTime.
 */
package com.garbenor.waiqing.utils;

import android.app.Activity;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class ChooseYMDateBar implements DatePickerDialog.OnDateSetListener,HttpParamActivityPlugin,TabButtonClickActivityPlugin{

	protected Activity mActivity;
	protected TabButtonAdapter mTabAdapter;
	/**
	 * Upper bound in milliseconds; 0 or less means no limit.
	 */
	protected long mMaxTime;
	/**
	 * Chosen time in milliseconds; if it is still 0 when create() runs, create() fills it.
	 */
	protected long mChooseTime;
	protected boolean mIsHttpKeyStartEnd;
	protected boolean mIsStringHttpValue;
	protected OnChooseDateListener mListener;
	protected String mHttpKey = "month";
	
	public ChooseYMDateBar(){
		mIsStringHttpValue = true;
	}
	
	public ChooseYMDateBar setHttpKey(String key){
		mHttpKey = key;
		return this;
	}
	
	public ChooseYMDateBar setIsHttpKeyStartEnd(boolean bStartEnd){
		mIsHttpKeyStartEnd = bStartEnd;
		return this;
	}
	
	/**
	 * Writes the same flag as setIsStringHttpValue.
	 */
	public ChooseYMDateBar setIsMonthHttpValue(boolean bMonth){
		mIsStringHttpValue = bMonth;
		return this;
	}
	
	public ChooseYMDateBar setIsStringHttpValue(boolean bStringValue){
		mIsStringHttpValue = bStringValue;
		return this;
	}
	
	/**
	 * Passing false leaves any earlier maximum in place.
	 */
	public ChooseYMDateBar setIsLimit(boolean bLimit){
		if(bLimit){
			setMaxTime(XApplication.getFixSystemTime());
		}
		return this;
	}
	
	public ChooseYMDateBar setMaxTime(long lTime){
		mMaxTime = lTime;
		// Before create() there is no adapter yet, and create() runs checkMaxTime itself.
		if(mTabAdapter != null){
			checkMaxTime();
		}
		return this;
	}
	
	public ChooseYMDateBar setChooseTime(long lTime){
		mChooseTime = lTime;
		return this;
	}
	
	public ChooseYMDateBar create(Activity activity,TabButtonAdapter tabAdapter,OnChooseDateListener listener){
		mActivity = activity;
		mTabAdapter = tabAdapter;
		mListener = listener;
		if(activity instanceof BaseActivity){
			((BaseActivity)activity).registerPlugin(this);
		}
		// An unset time starts at the maximum if one exists, otherwise at the current time from
		// XApplication.getFixSystemTime().
		if(mChooseTime == 0)
		{
			if(mMaxTime > 0){
				mChooseTime = mMaxTime;
			}else{
			    mChooseTime = XApplication.getFixSystemTime();
			}
		}
		onAddTabItem(tabAdapter);
		checkMaxTime();
		return this;
	}
	
	protected void onAddTabItem(TabButtonAdapter adapter){
		adapter.addItem(R.string.choose_month, R.drawable.tab_btn_history);
		adapter.addItem(R.string.prev_month, R.drawable.tab_btn_before);
		adapter.addItem(R.string.next_month, R.drawable.tab_btn_after);
	}
	
	public long getChooseTime(){
		return mChooseTime;
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo bi) {
		boolean b = true;
        if(bi.getId().equals(mActivity.getString(R.string.choose_month))){
            Calendar cal = Calendar.getInstance();
        	cal.setTimeInMillis(mChooseTime);
        	DatePickerDialog dialog = new DatePickerDialog(mActivity,
        			R.style.DatePickerDialog,this, 
        			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
        	if(mMaxTime > 0){
    			dialog.getDatePicker().setMaxDate(mMaxTime);
    		}
    		dialog.getDatePicker().hideDayView();
        	dialog.show();
        }else if(bi.getId().equals(mActivity.getString(R.string.prev_month))){
        	mChooseTime = DateUtils.getTimePrevMonth(mChooseTime);
			updateChooseTime();
			mTabAdapter.setEnableItem(R.string.next_month, true);
        }else if(bi.getId().equals(mActivity.getString(R.string.next_month))){
        	if (mTabAdapter.isItemEnable(R.string.next_month)) {
        		mChooseTime = DateUtils.getTimeNextMonth(mChooseTime);
        		updateChooseTime();
        		checkMaxTime();
        	}
        }else{
        	b = false;
        }
        return b;
	}

	protected void checkMaxTime(){
		if(mMaxTime > 0){
			// Next is disabled while the chosen time is in the maximum's month, so stepping
			// forward stops there.
			if(DateUtils.isInSameMonth(mChooseTime,mMaxTime)){
				mTabAdapter.setEnableItem(R.string.next_month, false);
			}else{
				mTabAdapter.setEnableItem(R.string.next_month, true);
			}
		}else{
			mTabAdapter.setEnableItem(R.string.next_month, true);
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// Only year, month and day are set, so the hour, minute and second come from the current
		// time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mChooseTime = cal.getTimeInMillis();
		updateChooseTime();
		onUpdateTabAdapter();
	}
	
	protected void onUpdateTabAdapter(){
		checkMaxTime();
	}

    protected void updateChooseTime(){
    	if(mListener != null){
    		mListener.onDateChanged(mChooseTime);
    	}
    }
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		if(mIsStringHttpValue){
			// The month string is built from seconds, hence the division by 1000; the numeric form
			// sends the day-start value instead.
			values.put(mHttpKey, TimeUtils.buildHttpValueMonth(getChooseTime()/1000));
		}else{
			values.put(mHttpKey,String.valueOf(WUtils.getDayZeroClockSecond(getChooseTime())));
		}
	}
	
	public static interface OnChooseDateListener{
		public void onDateChanged(long time);
	}
	
	/**
	 * Shows the chosen year-month after the activity title and asks every RefreshActivityPlugin of
	 * the activity to refresh on each change.
	 */
	public static class TitleTimeChooseDateListener implements OnChooseDateListener{
		
		TextView mTextViewTitle;
		BaseActivity mActivity;
		CharSequence mTitle;
		
		public TitleTimeChooseDateListener(BaseActivity activity){
			mTextViewTitle = activity.getTextViewTitle();
			mActivity = activity;
		}

		@Override
		public void onDateChanged(long time) {
			updateTitle(time);
			for(RefreshActivityPlugin p : mActivity.getPlugins(RefreshActivityPlugin.class)){
				p.onRefresh();
			}
		}
		
		public void updateTitle(long time){
			// The first title seen is kept, so each update replaces the suffix instead of adding
			// another: a title "Sales" becomes "Sales(" plus the formatted year-month plus ")".
			if(mTitle == null){
			    mTitle = mTextViewTitle.getText();
			}
			mTextViewTitle.setText(mTitle+"("+DateFormatUtils.format(time/1000,
					DateFormatUtils.getYM())+")");
		}
	}
}

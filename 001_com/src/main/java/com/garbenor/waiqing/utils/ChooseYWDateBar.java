/*
 * Week version of the month bar. It adds choose, previous-week and next-week buttons, steps
 * mChooseTime a week at a time through WUtils, and disables next-week while the chosen time is in
 * the maximum's week. A week chosen in WeekDialogProxy arrives in DateSet as a year and a week
 * index.
 */
package com.garbenor.waiqing.utils;

import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

import net.simonvt.datepicker.DatePicker;

public  class ChooseYWDateBar extends ChooseYMDateBar implements WeekDialogProxy.OnDateSetListener{

	@Override
	protected void onAddTabItem(TabButtonAdapter adapter) {
		adapter.addItem(R.string.choose_week, R.drawable.tab_btn_history);
		adapter.addItem(R.string.prev_week, R.drawable.tab_btn_before);
		adapter.addItem(R.string.next_week, R.drawable.tab_btn_after);
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo bi) {
		boolean b = true;
        if(bi.getId().equals(mActivity.getString(R.string.choose_week))){
        	WeekDialogProxy dialog = new  WeekDialogProxy(mActivity,this, mChooseTime);
        	// A maximum is passed to the dialog only when it is positive.
        	if(mMaxTime > 0){
        		dialog.setMaxDate(mMaxTime);
    		}
        	dialog.show();
        }else if(bi.getId().equals(mActivity.getString(R.string.prev_week))){
        	mChooseTime = WUtils.getTimePrevWeek(mChooseTime);
			updateChooseTime();
			// Moving back always leaves a later week, so next-week is re-enabled at once.
			mTabAdapter.setEnableItem(R.string.next_week, true);
        }else if(bi.getId().equals(mActivity.getString(R.string.next_week))){
        	if (mTabAdapter.isItemEnable(R.string.next_week)) {
        		mChooseTime = WUtils.getTimeNextWeek(mChooseTime);
        		updateChooseTime();
        		checkMaxTime();
        	}
        }else{
        	b = false;
        }
        return b;
	}

	@Override
	protected void checkMaxTime(){
		if(mMaxTime > 0){
			if(DateUtils.isInSameWeek(mChooseTime, mMaxTime)){
				mTabAdapter.setEnableItem(R.string.next_week, false);
			}else{
				mTabAdapter.setEnableItem(R.string.next_week, true);
			}
		}else{
			mTabAdapter.setEnableItem(R.string.next_week, true);
		}
	}

	@Override
	public void DateSet(DatePicker view, int year, int week ,int startdayOfYear , int enddayOfYear) {
		// The year and week index become the millisecond time of that week's first day within the
		// year via TimeUtils.getWeekTimeMillis; the listener and the next-week state are then
		// updated.
		mChooseTime = TimeUtils.getWeekTimeMillis(year, week);
		updateChooseTime();
		onUpdateTabAdapter();
	}

}

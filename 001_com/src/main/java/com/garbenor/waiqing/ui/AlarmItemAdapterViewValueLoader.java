/*
 * Fills a TextView in an adapter row with the alarm time of the AlarmItem stored under a key in an
 * XDB table. doInBackground reads the item. If its alarm time is not after
 * XApplication.getFixSystemTime(), the record is deleted and an empty TimeInfo is returned;
 * onUpdateView then hides the view. A pending alarm gets a formatted time text.
 */
package com.garbenor.waiqing.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.AlarmItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class AlarmItemAdapterViewValueLoader extends AdapterViewValueLoader<TextView, String, AlarmItemAdapterViewValueLoader.TimeInfo> {
	
	/**
	 * Result of one lookup. Both fields are null when there is no pending alarm for the key.
	 */
	static class TimeInfo{
		
		AlarmItem item;
		String timeDesc;
		
		public TimeInfo(AlarmItem item, String timeDesc){
			this.item = item;
			this.timeDesc = timeDesc;
		}
	}

	private String mTableName;
	
	public AlarmItemAdapterViewValueLoader(String tableName){
		mTableName = tableName;
	}
	
	@Override
	protected TimeInfo doInBackground(String key) {
		AlarmItem item = (AlarmItem)XDB.getInstance().readById(mTableName, key, true);
		TimeInfo ti;
		if(item != null){
			// An alarm whose time equals or precedes the fixed system time counts as expired and
			// is removed from the table.
			if(item.mAlarmTime <= XApplication.getFixSystemTime()){
				XDB.getInstance().delete(mTableName, key);
				ti = new TimeInfo(null, null);
			}else {
				// The stored alarm time is divided by 1000 before being formatted with the
				// getBarsMd() pattern.
				ti = new TimeInfo(item, DateFormatUtils.format(item.mAlarmTime / 1000, DateFormatUtils.getBarsMd()));
			}
		}else{
			ti = new TimeInfo(null, null);
		}
		return ti;
	}

	@Override
	public void onUpdateView(TextView view, String key, TimeInfo data) {
		if(TextUtils.isEmpty(data.timeDesc)){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			view.setText(data.timeDesc);
		}
	}

	@Override
	public void onUpdateEmpty(TextView view, String key) {
		super.onUpdateEmpty(view, key);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Reads only the cached result. It returns 0 when the key was never loaded or the alarm was
	 * missing or expired.
	 */
	public long getTime(String key){
		TimeInfo ti = getCache(key);
		return ti == null || ti.item == null ? 0 : ti.item.mAlarmTime;
	}
}

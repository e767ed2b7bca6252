/*
 * A date-range filter for list queries. Preset InfoItem choices, optionally led by an "all" item,
 * fill the filter adapter. A picked preset becomes a DataContext whose start_time and end_time
 * onAddHttpParam sends as time_start and time_end. Id "1" gives the bounds of today and "2" of
 * this week. A fill item instead opens the start/end date chooser, passing the current range along
 * when its id is "time".
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndDateFindActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataFilterItem extends SimpleFilterItem{
	
	/**
	 * When true, the adapter gets the default "all" item ahead of the presets.
	 */
	private boolean				mbShowAll = true;
	/**
	 * Presets in the order they were added; each add method returns this for chaining.
	 */
	private List<InfoItem>		mInfoItems = new ArrayList<InfoItem>();
	
	public DataFilterItem(String id) {
		super(id);
	}
	
	public DataFilterItem(String id,int nameId) {
		super(id, WUtils.getString(nameId));
	}
	
	public DataFilterItem addInfoItem(String id,int nameId){
		return addInfoItem(InfoItem.build(id, WUtils.getString(nameId)));
	}
	
	public DataFilterItem addInfoItem(String id,String name){
		return addInfoItem(InfoItem.build(id, name));
	}
	
	public DataFilterItem setShowAll(boolean bShowAll){
		this.mbShowAll = bShowAll;
		return this;
	}
	
	public DataFilterItem addInfoItem(InfoItem ii){
		mInfoItems.add(ii);
		return this;
	}
	
	/**
	 * Returns the field itself, so changes to the list change the presets.
	 */
	public List<InfoItem> getInfoItems(){
		return mInfoItems;
	}
	
	protected void clearInfoItems(){
		mInfoItems.clear();
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		DataContext dc = getCurrentFilterData();
		// With no current choice, no time parameters are added at all.
		if(dc != null){
			values.put("time_start", dc.start_time+"");
			values.put("time_end", dc.end_time+"");
		}
	}
	
	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		if(mbShowAll){
			adapter.addItem(createDefaultAllItem());
		}
		adapter.addAll(mInfoItems);
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity,
			InfoItem item) {
		if(item.isFillItem()){
			Bundle b = new Bundle();
			b.putString("id", WUtils.getString(R.string.select)+getName());
			DataContext dc = getCurrentFilterData();
			// Only a previous custom range (id "time") is handed to the chooser as its starting
			// value; preset ranges are not.
			if(dc != null && "time".equals(dc.getId())){
				b.putSerializable("data", dc);
			}
			onInitLaunchBundle(b);
			SystemUtils.launchActivityForResult(activity, getLaunchClass(), b, getActivityRequestCode());
		}else{
			// Ids other than "1" and "2" give a DataContext with neither time set.
			DataContext dc = new DataContext(item.getId());
			if(item.getId().equals("1")){
				dc.start_time = WUtils.getDayZeroClockSecond(XApplication.getFixSystemTime());
				dc.end_time = WUtils.getDayLastSecond(XApplication.getFixSystemTime());
			}else if(item.getId().equals("2")){
				// The week bounds are divided by 1000 to match the day bounds, e.g. 1700000000000
				// becomes 1700000000.
				dc.start_time = DateUtils.getWeekFirstDay(XApplication.getFixSystemTime())/1000;
				dc.end_time = DateUtils.getWeekLastDay(XApplication.getFixSystemTime())/1000;
			}
			setCurrentFilterData(dc);
		}
	}
	
	@Override
	public Class<?> getLaunchClass() {
		return ChooseStartAndEndDateFindActivity.class;
	}

	@Override
	public String getSelectItemId() {
		return getId();
	}
	
	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
	}
}

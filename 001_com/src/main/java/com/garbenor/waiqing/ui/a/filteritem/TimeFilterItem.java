/*
 * A date-range filter that always opens ChooseStartAndEndDateFindActivity, whatever launch class
 * was set. It sends the data's start_time and end_time as decimal strings under two keys that can
 * be changed. onBuildFilterData rebuilds a range from those same keys.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndDateFindActivity;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class TimeFilterItem extends SimpleFilterItem{
	
	private String mStartTimeHttpKey = "time_start";
	private String mEndTimeHttpKey = "time_end";
	
	public TimeFilterItem(String id,String name) {
		super(id, name);
		// Starts the launch extras with max_time 0. A later setBundle replaces this, while
		// putBundle keeps it.
		setBundle(new BundleBuilder().putLong("max_time", 0).build());
	}
	
	public TimeFilterItem(String id){
		// The id is also used as the display name.
		this(id, id);
	}

	public TimeFilterItem setTimeHttpKey(String start,String end){
		mStartTimeHttpKey = start;
		mEndTimeHttpKey = end;
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			// Both keys are written whenever data exists, even if one of the bounds is zero.
			values.put(mStartTimeHttpKey, String.valueOf(dc.start_time));
			values.put(mEndTimeHttpKey, String.valueOf(dc.end_time));
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> values) {
		DataContext result = null;
		long lStart = SystemUtils.safeParseLong(values.get(mStartTimeHttpKey));
		long lEnd = SystemUtils.safeParseLong(values.get(mEndTimeHttpKey));
		// A range is built when either parsed bound is positive. For example, start 0 and end 500
		// still gives data, but two non-positive bounds give null.
		if(lStart > 0 || lEnd > 0){
			result = new DataContext(getId(), lStart, lEnd, TimeUtils.getStartToEndTimeDesc(lStart, lEnd));
		}
		return result;
	}

	@Override
	public Class<?> getLaunchClass() {
		return ChooseStartAndEndDateFindActivity.class;
	}
	
	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		// Puts the same "select + name" text as the title under "id" as well.
		bundle.putString("id", WUtils.getString(R.string.select) + getName());
	}

}

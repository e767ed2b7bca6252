/*
 * Groups check-in data items, registering a circle drawable for each type id from 1 to 7, where
 * types 1 and 2 also pass a true flag. It also finds adapter positions either by item text or by
 * group name.
 */
package com.garbenor.waiqing.ui.daka;

import android.text.TextUtils;

import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.daka.CheckInRecordTodayAbnormalSummaryActivity.DataGroup;
import com.garbenor.waiqing.ui.daka.CheckInRecordTodayAbnormalSummaryActivity.DataItem;

public class DakaDataGroupAdapter extends SimpleDataGroupAdapter<DataItem, DataGroup>{

	public DakaDataGroupAdapter(){
		addTypeInfo(1, R.drawable.adnim_circle_blue,true);
		addTypeInfo(2, R.drawable.adnim_circle_blue,true);
		addTypeInfo(3, R.drawable.adnim_circle_purple);
		addTypeInfo(4, R.drawable.adnim_circle_purple);
		addTypeInfo(5, R.drawable.adnim_circle_red);
		addTypeInfo(6, R.drawable.adnim_circle_orange);
		addTypeInfo(7, R.drawable.adnim_circle_orange);
	}
	
	/**
	 * Returns -1 when either argument is null; otherwise it matches an item whose typename and
	 * desc contain the given strings as substrings, and groups never match.
	 */
	public int findIndexByFirstTypenameAndDesc(final String typename,final String desc){
		return typename == null || desc == null ? -1 : getPosition(new DataGroupAdapter.ItemFinder<DataGroup, DataItem>() {
			
			@Override
			public boolean isFindItem(DataItem item) {
				return item.typename != null && item.typename.contains(typename) && 
						item.desc != null && item.desc.contains(desc);
			}
			
			@Override
			public boolean isFindGroup(DataGroup group) {
				return false;
			}
		});
	}
	
	/**
	 * Matches a group by exact name, with TextUtils.equals treating two nulls as equal; items
	 * never match.
	 */
	public int findIndex(final String name){
		return getPosition(new DataGroupAdapter.ItemFinder<DataGroup, DataItem>() {
			
			@Override
			public boolean isFindItem(DataItem item) {
				return false;
			}
			
			@Override
			public boolean isFindGroup(DataGroup group) {
				return TextUtils.equals(group.name, name);
			}
		});
	}
}

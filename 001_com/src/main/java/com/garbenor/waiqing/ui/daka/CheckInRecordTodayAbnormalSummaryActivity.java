package com.garbenor.waiqing.ui.daka;

import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's abnormal check-ins, grouped by kind (late, leaving early, missed, leave, travel ...).
 * Nothing in the app opens this screen; it holds the group, item and statistic adapter types that
 * DakaDataGroupAdapter, DakaUtils and CheckInRecordUserMonthDetailActivity use.
 */
public class CheckInRecordTodayAbnormalSummaryActivity {

	/**
	 * One kind of abnormality and the people in it. The name is the kind's display name, e.g. the
	 * name of function "2" for leave.
	 */
	public static class DataGroup extends SimpleDataGroup<DataItem>{
		
		public List<DataItem> items = new ArrayList<DataItem>();

		@Override
		public List<DataItem> getDataItems() {
			return items;
		}
	}
	
	/**
	 * One row of a group: the record id (a leave or travel id for those groups), the kind's text
	 * and a description such as the person and time.
	 */
	public static class DataItem{
		public String id;
		public String typename;
		public String desc;
	}
	
	/**
	 * Grid of statistic counts, one cell per CircleItem (name and number).
	 */
	public static class BarTypeStatisticItemAdapter extends CircleItemAdapter{
	}
}

/*
 * Holds one weekly report as a list item: its week string, the week summary and plans, the submit
 * time and a picture list read from JSON key "pic". getNameDate builds a display label from the
 * week through WorkReportUtils, and getWorkreportTime parses the week as year plus week-of-year.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.workreport.ListItem;
import com.garbenor.waiqing.ui.workreport.WorkReportUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Weekly extends ListItem{

	public Weekly(String id) {
		super(id);
	}
	
	private static final long serialVersionUID = 1L;
		
	public String week;
	public String week_summary;
	public String week_plan;
	
	public long time;
	public String next_week;
	public String next_content;
	
	@JsonAnnotation(jsonKey="pic",listItem=String.class)
	public List<String> pics = new ArrayList<String>();
	
	/**
	 * Label is "uname," followed by the week formatted without the year.
	 */
	public String getNameDate(){
		return new StringBuilder().append(uname).append(",")
				.append(WorkReportUtils.getWeekTimeFormatNoYears(week)).toString();
	}

	@Override
	public long getSubmitTime() {
		return time;
	}

	@Override
	public String getCurSummary() {
		return week_summary;
	}

	@Override
	public List<String> getPics() {
		return pics;
	}

	@Override
	public long getWorkreportTime() {
		SimpleDateFormat df = DateFormatUtils.getDateFormat("yyyyww");
		// Weeks start on Monday for this parse, so a week number maps to a Monday-based week of
		// the year. The result is divided by 1000 to give seconds.
		df.getCalendar().setFirstDayOfWeek(Calendar.MONDAY);
		return DateFormatUtils.parseTime(week, df) / 1000;
	}
}

/*
 * Holds one monthly work report as a list item: its month as a six-character year-month string,
 * the month summary, the current and next plans, the submit time and a picture list filled from
 * the JSON key "pic". The ListItem overrides return these fields, and getNameDate, getDate and
 * getWorkreportTime all derive their results from the same month string.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.workreport.ListItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class Monthly extends ListItem {

	private static final long serialVersionUID = 1L;
	
	public Monthly(String id) {
		super(id);
	}
	
	public String month;
	public String month_summary;
	public String month_plan;
	public String next_month;
	public String next_content;

	public long time;
	
	@JsonAnnotation(jsonKey="pic",listItem=String.class)
	public List<String> pics = new ArrayList<String>();
	
	/**
	 * Slices month into year and month parts; month "202403" with uname "Li" gives "Li,2024-03". A
	 * month shorter than six characters makes substring throw.
	 */
	public String getNameDate(){
		StringBuilder sb = new StringBuilder();
		sb.append(uname).append(",");		
		String year = month.substring(0, 4);
		String m = month.substring(4,6);
		sb.append(year).append("-").append(m);
		return sb.toString();
	}
	
	public String getDate(){
		StringBuilder sb = new StringBuilder();	
		String year = month.substring(0, 4);
		String m = month.substring(4,6);
		sb.append(year).append("-").append(m);
		return sb.toString();
	}

	@Override
	public long getSubmitTime() {
		return time;
	}

	@Override
	public String getCurSummary() {
		return month_summary;
	}

	@Override
	public List<String> getPics() {
		return pics;
	}

	@Override
	public long getWorkreportTime() {
		// Parses month with pattern "yyyyMM" and divides by 1000, turning milliseconds into the
		// seconds unit the fill screens also pass to DateFormatUtils.format.
		return DateFormatUtils.parseTime(month, "yyyyMM")/ 1000;
	}
}

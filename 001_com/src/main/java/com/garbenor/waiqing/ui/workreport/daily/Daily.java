/*
 * Holds one daily work report on top of ListItem: the report day and the next-plan day in seconds,
 * today's plan, summary, next-day content, submit time and pictures. The ListItem accessor
 * overrides map onto these fields, and two helpers build the text shown in lists.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.workreport.ListItem;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class Daily extends ListItem{

	private static final long serialVersionUID = 1l;
	
	public Daily(String id){
		super(id);
	}

    /**
     * Stored in seconds; it is multiplied by 1000 before any DateUtils call, which works in
     * milliseconds.
     */
    public long 	today_date;
    public String   today_plan;
    public long   	tomorrow_date;
    public String   today_summary;
    public String   tomorrow_content;
    public long     time;
    /**
     * Filled from the JSON key "pic" as strings; it starts as an empty list rather than null.
     */
    @JsonAnnotation(jsonKey="pic",listItem=String.class)
    public List<String> pics = new ArrayList<String>();
	
	/**
	 * Joins uname from ListItem with the report day, giving "name,y-M-d(E)".
	 */
	public String getNameDate(){
		StringBuilder sb = new StringBuilder()
			.append(uname)
			.append(",")
			.append(DateFormatUtils.format(today_date, DateFormatUtils.getDateFormat("y-M-d(E)")));
		return sb.toString();
	}
	
	public String getTomorrowDateShow(){
		String ret = "";
		// Returns a label only when the plan day is not the day after today_date. For example,
		// today on day D with a plan for D+1 returns "", while a plan for D+3 returns "[date
		// plan]".
		if(!DateUtils.isDateDayEqual(DateUtils.getTimeNextDay(today_date*1000), tomorrow_date*1000)){
			StringBuilder sb = new StringBuilder();
			sb.append("[")
				.append(DateFormatUtils.format(tomorrow_date, DateFormatUtils.getDateFormat("y-M-d(E)")))
				.append(" ")
				.append(WUtils.getString(R.string.plan))
				.append("]");
			ret = sb.toString();
		}
		return ret;
	}

	@Override
	public long getSubmitTime() {
		return this.time;
	}

	@Override
	public String getCurSummary() {
		return today_summary;
	}

	@Override
	public List<String> getPics() {
		return this.pics;
	}

	@Override
	public long getWorkreportTime() {
		return this.today_date;
	}

}

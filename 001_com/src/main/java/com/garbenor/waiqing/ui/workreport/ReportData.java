package com.garbenor.waiqing.ui.workreport;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.workreport.daily.Daily;
import com.garbenor.waiqing.ui.workreport.monthly.Monthly;
import com.garbenor.waiqing.ui.workreport.weekly.Weekly;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of /workreport/dailydata, weeklydata and monthlydata: the period's business figures,
 * the plan written for it, whether the next period is open with its plan, and, asked by data_id,
 * the report itself ("report").
 */
public class ReportData {

	public static class SummaData{
		public String name;
		public String num;
	}

	@JsonAnnotation(listItem=SummaData.class)
	public List<SummaData> datas = new ArrayList<SummaData>();
	public boolean is_next_data;
	public String cur_plan;
	public String next_plan;

	@JsonAnnotation(jsonKey="report")
	public Daily mDailyItem;
	@JsonAnnotation(jsonKey="report")
	public Weekly mWeeklyItem;
	@JsonAnnotation(jsonKey="report")
	public Monthly mMonthlyItem;
}

/*
 * Provides the form that creates or edits one weekly report, holding the chosen week as
 * milliseconds in mTodayDate. onCreate takes the week from an edited report or draft. Otherwise,
 * when no date was passed in, it moves back one week on Mondays and Tuesdays. updateDate writes
 * the week label into the "week" field and pushes a data event from buildDataValues, and a pick in
 * WeekDialogProxy resets mTodayDate and calls it again. Add and modify both push
 * "/workreport/addweekly" with the week and next week as WorkReportUtils year-week strings.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.ReportData;
import com.garbenor.waiqing.ui.workreport.WorkReportFillActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;

public class WeeklyFillActivity extends WorkReportFillActivity
		implements WeekDialogProxy.OnDateSetListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		Weekly weekly = (Weekly) getModifyDataOrDraft();		
		// Registered before any save can be pushed; replies from this code are parsed into Weekly.
		mEventManager.registerEventRunner("/workreport/addweekly", new SimpleAddRunner("/workreport/addweekly", Weekly.class));	
		if(weekly != null){
			// Editing or resuming a draft fixes the week from its week string and prefills the
			// current plan.
			mTodayDate = WorkReportUtils.getWeekTimeMillis(weekly.week);			
			mCurPlanAdapter.setText(weekly.week_plan);		
		}else{
			if(!hasInputDate()){
				Calendar cal = DateUtils.ThreadLocalCalendar.get();
				cal.setTimeInMillis(mTodayDate);
				int week = cal.get(Calendar.DAY_OF_WEEK);
				// Monday and Tuesday still belong to the previous week's report
				if(week != Calendar.SUNDAY
						&& week < Calendar.WEDNESDAY){
					mTodayDate = DateUtils.getPrevWeek(mTodayDate);
				}
			}
		}
	}
	
	@Override
	protected void initData() {
		mDataCode = "/workreport/weeklydata";
	}
	
	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		mCurPlanAdapter.setTitle(R.string.weekly_cur_plan);
	}
	
	@Override
	public void onAddDateFieldsItem() {
		// The week field never reports empty and cannot be filled while modifying, so an existing
		// report keeps its week.
		new SimpleFieldsItem("week",R.string.date)
			.setFillInfoBuilder(new FillInfoBuilder().idPlugin(new InfoItemEmptyCheckPlugin(){
				@Override
				public boolean onCheckEmpty(FillActivity activity,
						DataContext fr) {
					return false;
				}					
			}))
			.setCanFill(!isModify()).addToBuild(this);
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		updateDate();
	}
	
	@Override
	public String getDateHttpKey() {
		return "week";
	}
	
	@Override
	protected String getSummaryName() {
		return getString(R.string.weekly_cur_summary);
	}

	@Override
	protected String getSummaryHttpKey() {
		return "week_summary";
	}

	@Override
	protected String getNextPlanName() {
		return getString(R.string.weekly_next_plan);
	}

	@Override
	protected String getNextPlanHttpKey() {
		return "next_content";
	}

	@Override
	protected void setUpDetailAdapter(ReportData reportData){
		super.setUpDetailAdapter(reportData);
		// If the server reports next-period data with a non-empty next_plan, that text prefills
		// the next-plan field and a dialog informs the user.
		if(reportData.is_next_data && !TextUtils.isEmpty(reportData.next_plan)){
			setDataContextUpdateUI(getNextPlanHttpKey(),new DataContext(reportData.next_plan, 
					reportData.next_plan));
			showYesNoDialog(R.string.ok,0,R.string.weekly_dialog_has_next_plan,null);
		}
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem infoItem, View anchor) {
		super.onInfoItemClicked(infoItem, anchor);
		// Opens the week picker only for a clickable week field, starting at mTodayDate; weeks
		// after the current system time are blocked.
		if(infoItem.getId().equals("week") && infoItem.canClick()){			
			WeekDialogProxy dialogProxy = new WeekDialogProxy(this, this,mTodayDate);
			dialogProxy.setMaxDate(XApplication.getFixSystemTime());
			dialogProxy.show();
		}
	}

	@Override
	public void DateSet(DatePicker view, int year, int week,
			int startdayOfYear, int enddayOfYear) {
		// The picker's year and week number are turned back into milliseconds; the day-of-year
		// bounds are not used.
		mTodayDate = WorkReportUtils.getWeekTimeMillis(year, week);		
		updateDate();
		checkInfoItemEmpty();
	}
	
	protected void updateDate(){
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "week", 
				WorkReportUtils.getWeekTimeFormat(mTodayDate));
		// Pushing the data event after each date change reloads the report data for the newly
		// chosen week.
		pushDataEvent();
	}
	
	@Override
	protected HashMap<String, String> buildDataValues() {
		HashMap<String, String> hashMap = super.buildDataValues();
		hashMap.put("date", WorkReportUtils.getYearsWeekTime(mTodayDate));
		hashMap.put("only_cur_plan","0");
		return hashMap;
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("week", WorkReportUtils.getYearsWeekTime(mTodayDate));
		// next_week is the year-week string of the week after mTodayDate.
		values.put("next_week", 
				WorkReportUtils.getYearsWeekTime(WUtils.getTimeNextWeek(mTodayDate)));
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Offline saves also carry the current plan text under week_plan, the Weekly field key.
		values.put("week_plan", mCurPlanAdapter.getText());
	}
	
	@Override
	protected void pushAddEvent() {
		// Add and modify send identical values on the same code and differ only in the success
		// toast.
		pushEventSuccessFinish("/workreport/addweekly", R.string.toast_add_success, 
				new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/workreport/addweekly", R.string.toast_modify_success, 
				new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	protected void onHandleXHttpException(Event event,
			XHttpException e) {
		// Save errors with a message appear in a dialog and empty messages are ignored; every
		// other event goes to the inherited handler.
		if(event.isEventCode("/workreport/addweekly")){
			if(!TextUtils.isEmpty(e.getMessage())){
				showYesNoDialog(getString(R.string.ok), null,e.getMessage(), 0,null,null);
			}
		}else{
			super.onHandleXHttpException(event, e);
		}
	}
}

/*
 * Provides the form that creates or edits one monthly report, with the chosen month kept in
 * mTodayDate as milliseconds. onCreate takes the month from an edited report or draft. Otherwise,
 * when no date was passed in, it moves the current date back a month if the day is before the
 * 10th. updateDate shows the month in the date field and pushes a data event whose values come
 * from buildDataValues, and the date picker calls it again after each pick. Saving sends
 * "/workreport/addmonthly" for both add and modify, with month and next_month derived from
 * mTodayDate.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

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
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

public class MonthlyFillActivity extends WorkReportFillActivity
		implements DatePickerDialog.OnDateSetListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Monthly monthly = (Monthly)getModifyDataOrDraft();
		// Registered here so that pushAddEvent and pushModifyEvent have a runner for this code;
		// replies are parsed into Monthly.
		mEventManager.registerEventRunner("/workreport/addmonthly", new SimpleAddRunner("/workreport/addmonthly", Monthly.class));	
		
		if(monthly != null){
			// An edited report or draft fixes the month from its own month string and prefills the
			// current plan.
			mTodayDate = WorkReportUtils.getMonthTimeMillis(monthly.month);					
			mCurPlanAdapter.setText(monthly.month_plan);			
		}else{
			if(!hasInputDate()){
				Calendar cal = DateUtils.ThreadLocalCalendar.get();
				cal.setTimeInMillis(mTodayDate);
				// For example, a form opened on March 5 is for February, while one opened on March
				// 10 stays on March.
				if(cal.get(Calendar.DAY_OF_MONTH) < 10){//本月10号前归到上个月
					mTodayDate = DateUtils.getTimePrevMonth(mTodayDate);
				}
			}
		}
	}
	
	@Override
	protected void initData() {
		mDataCode = "/workreport/monthlydata";
	}
	
	@Override
	public void onAddFieldsItem() {
		super.onAddFieldsItem();
		mCurPlanAdapter.setTitle(R.string.monthly_cur_plan);
	}
	
	@Override
	public void onAddDateFieldsItem() {
		// The date field never counts as empty, because its check returns false. It cannot be
		// filled while modifying, so an existing report's month stays fixed.
		new SimpleFieldsItem(getDateHttpKey(),R.string.date)
			.setFillInfoBuilder(new FillInfoBuilder().idPlugin(new InfoItemEmptyCheckPlugin(){
				@Override
				public boolean onCheckEmpty(FillActivity activity,
						DataContext fr) {
					return false;
				}					
			}))
			.setCanFill(!isModify())
			.addToBuild(this);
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
		return getString(R.string.monthly_cur_summary);
	}

	@Override
	protected String getSummaryHttpKey() {
		return "month_summary";
	}

	@Override
	protected String getNextPlanName() {
		return getString(R.string.monthly_next_plan);
	}

	@Override
	protected String getNextPlanHttpKey() {
		return "next_content";
	}
	
	@Override
	protected void setUpDetailAdapter(ReportData reportData){
		super.setUpDetailAdapter(reportData);
		// Used when the server reports next-period data with a non-empty next_plan: that text is
		// put into the next-plan field and a dialog tells the user.
		if(reportData.is_next_data && !TextUtils.isEmpty(reportData.next_plan)){
			setDataContextUpdateUI(getNextPlanHttpKey(),new DataContext(reportData.next_plan, 
					reportData.next_plan));
			showYesNoDialog(R.string.ok,0,R.string.monthly_dialog_has_next_plan,null);
		}
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem infoItem, View anchor) {
		super.onInfoItemClicked(infoItem, anchor);
		// Only the date field opens the picker, and only when it is clickable.
		if(infoItem.getId().equals(getDateHttpKey()) && infoItem.canClick()){

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mTodayDate);
			DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialog,this,
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			// Months after the current system time can't be picked, and the day column is hidden
			// so only year and month are chosen.
			dialog.getDatePicker().setMaxDate(XApplication.getFixSystemTime());
			dialog.getDatePicker().hideDayView();
			dialog.show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// A fresh Calendar starts at the current time, so only year, month and day are replaced,
		// with the month 0-based as the picker reports it.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mTodayDate = cal.getTimeInMillis();
		updateDate();
		// Field checks are rerun because the date value just changed.
		checkInfoItemEmpty();
	}
	
	protected void updateDate(){
		InfoItemAdapter.updateInfoItem(mSectionAdapter, getDateHttpKey(), 
				DateFormatUtils.format(mTodayDate/1000, DateFormatUtils.getBarsYM()));
		pushDataEvent();
	}
	
	@Override
	protected HashMap<String, String> buildDataValues() {
		HashMap<String, String> hashMap = super.buildDataValues();
		hashMap.put("date", DateFormatUtils.format(mTodayDate/1000,DateFormatUtils.getDirectYM()));
		hashMap.put("only_cur_plan","0");
		return hashMap;
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("month", DateFormatUtils.format(mTodayDate/1000,DateFormatUtils.getDirectYM()));
		// next_month is formatted the same way as month, from the month after mTodayDate.
		values.put("next_month", DateFormatUtils.format(DateUtils.getTimeNextMonth(mTodayDate)/1000,
				DateFormatUtils.getDirectYM()));
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Offline saves also carry the current plan text under month_plan, the key of the matching
		// Monthly field.
		values.put("month_plan", mCurPlanAdapter.getText());
	}
	
	@Override
	protected void pushAddEvent() {
		// Add and modify push the same event code and values; only the success toast differs.
		pushEventSuccessFinish("/workreport/addmonthly", R.string.toast_add_success, 
				new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/workreport/addmonthly", R.string.toast_modify_success, 
				new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	protected void onHandleXHttpException(Event event,
			XHttpException e) {
		// For the save event the server's message is shown in a dialog and an empty message shows
		// nothing; all other events fall through to the default handling.
		if(event.isEventCode("/workreport/addmonthly")){
			if(!TextUtils.isEmpty(e.getMessage())){
				showYesNoDialog(getString(R.string.ok), null,e.getMessage(), 0,null,null);
			}
		}else{
			super.onHandleXHttpException(event, e);
		}
	}
}

/*
 * Form for adding or modifying a daily report. It keeps the report day (mTodayDate) and the plan
 * day (mTomorrowDate) in milliseconds, and both are sent to the server in seconds. Choosing a new
 * report day resets the plan day to the following day. btnChange in the tip row opens a date
 * picker that sets the plan day directly. requestSubmit blocks a plan day equal to or before the
 * report day. Add and modify both push /workreport/adddaily, whose error messages are shown in a
 * dialog.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.a.fieldsitem.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.ReportData;
import com.garbenor.waiqing.ui.workreport.WorkReportFillActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.HashMap;

public class DailyFillActivity extends WorkReportFillActivity implements View.OnClickListener{

	/**
	 * Tip row under the next plan, holding btnChange; it stays hidden until setUpDetailAdapter
	 * sees is_next_data.
	 */
	private SimpleViewAdapter mNextPlanTipAdapter;
	
	private long mTomorrowDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Computed after super.onCreate so it uses whatever mTodayDate the base class holds by
	    // then. A modified or draft report overwrites it below.
	    mTomorrowDate = DateUtils.getTimeNextDay(mTodayDate);
		mEventManager.registerEventRunner("/workreport/adddaily", 
				new SimpleAddRunner("/workreport/adddaily", Daily.class));
		Daily dailyItem = (Daily) getModifyDataOrDraft();
		if(dailyItem != null){
		    // Stored reports keep dates in seconds; here they are converted to the milliseconds
		    // used by both fields.
		    mTodayDate = dailyItem.today_date * 1000;
		    mCurPlanAdapter.setText(dailyItem.today_plan);
		    mTomorrowDate = dailyItem.tomorrow_date * 1000;
		}
	}
	
	@Override
	protected void initData() {
		mDataCode = "/workreport/dailydata";
	}

	@Override
	public void onAddDateFieldsItem() {
		new SimpleFieldsItem("today_date", R.string.date)
				.setCanFill(!isModify())
				.setFillInfoBuilder(new FillActivity.FillInfoBuilder().canEmpty(true)
										.idPlugin(new DateChangeHandler(){
											@Override
											public void onHandleFindResult(String event_code,
													DataContext dataContext) {
												// The chosen date id is in seconds. Changing the
												// report day resets the plan day to the next day,
												// discarding any plan day picked through btnChange.
												mTodayDate = SystemUtils.safeParseLong(dataContext.getId()) * 1000;
												mTomorrowDate = DateUtils.getTimeNextDay(mTodayDate);
												super.onHandleFindResult(event_code, dataContext);
											}
											
										})
										.launchProvider(getTimeLaunchProvider()))
				.addToBuild(this);
		
		mCurPlanAdapter.setTitle(R.string.daily_today_plan);
		SimpleViewAdapter svaNextPlan = new SimpleViewAdapter(R.layout.daily_adapter_filltomorrow);
		svaNextPlan.findViewById(R.id.btnChange).setOnClickListener(this);
		mNextPlanTipAdapter = svaNextPlan;
		mNextPlanTipAdapter.setIsShow(false);
		new FieldsItem("next_tip"){
			@Override
			public void onBuildFillItem(FillActivity activity,
					InfoItemAdapter infoItemAdapter) {
				activity.addAdapterToSection(mNextPlanTipAdapter);
			}
		}.addToBuild(this);
		getCustomFieldsHandler().addRelationIds(getNextPlanHttpKey(),"next_tip");
	}
	
	public ChooseTimeInfoItemLaunchProvider getTimeLaunchProvider(){
		return new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false)
				.setMaxTime(XApplication.getFixSystemTime());
	}

	@Override
	protected void onInitValue() {
		super.onInitValue();
		// The context is built from seconds to match how the date handler above reads the id back.
		setDataContextUpdateUI("today_date", 
				getTimeLaunchProvider().getTimeDataContextCreator().createDataContext(mTodayDate/1000));
	}
	
	@Override
	protected void setUpDetailAdapter(ReportData reportData) {
		super.setUpDetailAdapter(reportData);
		// When next-day data exists, the tip row is shown and a non-empty next_plan is prefilled,
		// with a dialog telling the user. updateTomorrowDate then redraws the field so its
		// displayer can add the plan-day label.
		if(reportData.is_next_data){
			mNextPlanTipAdapter.setIsShow(true);
			if(!TextUtils.isEmpty(reportData.next_plan)){
				setDataContextUpdateUI(getNextPlanHttpKey(), new DataContext(reportData.next_plan, reportData.next_plan));
				showYesNoDialog(R.string.ok, 0, R.string.daily_dialog_has_tomorrow_plan, null);
			}
			updateTomorrowDate();
		}else{
			mNextPlanTipAdapter.setIsShow(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnChange:{
			// Opens the picker at the current plan day and also passes the day after mTodayDate.
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(mTomorrowDate);
			showDatePicker(cal.getTimeInMillis(),0,DateUtils.getTimeNextDay(mTodayDate));
			break;
		}
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar cal) {
		// The picked time in milliseconds replaces the plan day, and the next-plan field is
		// redrawn to show its label.
		mTomorrowDate = cal.getTimeInMillis();
		updateTomorrowDate();
	}
	
	@Override
	protected HashMap<String, String> buildDataValues() {
		HashMap<String, String> map =  super.buildDataValues();
		// The report day is sent in seconds, and only_cur_plan is always "0" here.
		map.put("date", String.valueOf(mTodayDate / 1000));
		map.put("only_cur_plan", "0");
		return map;
	}
	
	@Override
	public InfoItemAdapter.InfoItemDisplayer onCreateNextPlanInfoItemDisplayer() {
		return new InfoItemAdapter.InfoItemDisplayer(){
			@Override
			public boolean displayInfo(TextView tv, CharSequence info) {
				boolean handle = false;
				// The label is appended only when a plan day is set and it isn't the day after
				// mTodayDate; returning false leaves display to the default. For example, with
				// today on D and the plan on D+2, info "X" becomes "X[date plan]".
				if(mTomorrowDate != 0 && 
						!DateUtils.isDateDayEqual(mTomorrowDate,DateUtils.getTimeNextDay(mTodayDate))){
					StringBuilder sb = new StringBuilder(info);
					sb.append("[")
						.append(DateFormatUtils.format(mTomorrowDate/1000, 
								DateFormatUtils.getDateFormat("y-M-d(E)")))
								.append(" "+getString(R.string.plan))
						.append("]");
					tv.setText(sb);
					handle = true;
				}
				return handle;
			}
		};
	}
	
	private void updateTomorrowDate(){
		notifyInfoItemChanged(getNextPlanHttpKey());
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Both dates are sent in seconds, matching Daily's fields.
		values.put("today_date", String.valueOf(this.mTodayDate/1000));
		values.put("tomorrow_date", String.valueOf(this.mTomorrowDate/1000));
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> mValues) {
		super.onBuildOfflineHttpValues(mValues);
		// Offline values also carry the plan text typed into the current-plan adapter.
		mValues.put("today_plan", mCurPlanAdapter.getText());
	}
	
	@Override
	public void requestSubmit() {
		// These checks compare raw millisecond values, not calendar days, and a zero plan day
		// skips both.
		if(mTomorrowDate != 0 && mTodayDate == mTomorrowDate){
			showYesNoDialog(R.string.ok, 0, R.string.daily_dialog_time_error_e, null);
		}else if(mTomorrowDate != 0 && mTodayDate > mTomorrowDate){
			showYesNoDialog(R.string.ok, 0, R.string.daily_dialog_time_error, null);
		}else{
			super.requestSubmit();
		}
	}
	
	@Override
	protected void pushAddEvent() {
		// Add and modify differ only in the toast shown on success.
		pushEventSuccessFinish("/workreport/adddaily", 
				R.string.toast_add_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/workreport/adddaily", 
				R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}
	
    @Override
    protected void onHandleXHttpException(Event event, XHttpException e) {
    	// For the add event, a non-empty message is shown in a dialog and base handling is
    	// skipped, so an empty message shows nothing. Other events go to the base class.
    	if(event.isEventCode("/workreport/adddaily")){
    		String strMsg = e.getMessage();
    		if(!TextUtils.isEmpty(strMsg))
    			showYesNoDialog(this.getString(R.string.ok), null, e.getMessage(), 0, null,null);
		}else
		super.onHandleXHttpException(event, e);
    }

}

/*
 * Detail screen for one leave request. onCreate registers runners for the detail, delete and
 * approve codes. onAddFieldsItem lays out the type, leave-time, apply-time and explanation rows,
 * then the common section. onUpdateUI rewrites the type row once an item arrives.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.os.Bundle;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class AskLeaveDetailActivity extends ApprovalDetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/leave/detail", createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), 
				new SimpleDeleteRunner("/leave/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), 
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/leave/approve"));
	}
	
	/**
	 * Package-level so that AskLeaveFunctionConfiguration's message plugin loads details with the
	 * same path and AskLeave class as this screen.
	 */
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/leave/detail", AskLeave.class);
	}
	
	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		
		new SimpleFieldsItem("type_id", R.string.ask_leave_type)
		.addToBuild(this);
		
		new StartAndEndTimeFieldsItem("leave_time")
		.setHasTime(true)
		.setDetailValuesDataContextCreator()
		.setName(R.string.ask_leave_date)
		.addToBuild(this);
		
		new SimpleFieldsItem("time_create", R.string.ask_leave_apply_time)
		.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
		.addToBuild(this);
		
		new SimpleFieldsItem("explain",R.string.ask_leave_explain)
		.setSimpleValuesDataContextCreator()
		.addToBuild(this);
		
		// Added after the field rows, so the common section comes after them.
		addCommonAdapter();
	}

	@Override
	public String getDeleteEventCode() {
		return "/leave/del";
	}

	@Override
	public String getDetailEventCode() {
		return "/leave/detail";
	}

	@Override
	public String getApproveEventCode() {
		return "/leave/approve";
	}

	@Override
	public String getModifyEventCode() {
		return "/leave/update";
	}

	@Override
	public void onUpdateUI(ApplyItem applyItem) {
		super.onUpdateUI(applyItem);
		// Replaces the "type_id" row text with the applicant name, a comma, and then the
		// approval_qing string filled with typename. For example, uname A and typename B give "A,"
		// followed by that string with B in it. This runs after super.onUpdateUI.
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "type_id", 
				new StringBuilder().append(applyItem.uname).append(",").append(getString(R.string.approval_qing, applyItem.typename)).toString());
	}
	
}

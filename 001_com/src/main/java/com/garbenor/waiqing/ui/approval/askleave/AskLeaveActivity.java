/*
 * List screen for leave requests: onCreate adds a runner for the "/leave/list" code that loads
 * AskLeave items, and the getters give the base list activity the load, delete, approve, modify
 * and add codes, all under "/leave/".
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class AskLeaveActivity extends ApprovalListActivity<AskLeave>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key equals the value onGetLoadEventCode returns, so the load event finds this
		// runner.
		mEventManager.registerEventRunner("/leave/list",
				new SimpleGetListRunner("/leave/list",AskLeave.class));
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/leave/list";
	}

	@Override
	public String getDeleteEventCode() {
		return "/leave/del";
	}

	@Override
	public String getApprovalEventCode() {
		return "/leave/approve";
	}

	@Override
	public String getModifyEventCode() {
		return "/leave/update";
	}

	@Override
	public String getAddEventCode() {
		return "/leave/add";
	}

	@Override
	public Class<AskLeave> getItemClass() {
		return AskLeave.class;
	}

	@Override
	protected String getAddAdapterText() {
		return WUtils.getString(R.string.ask_leave_fill);
	}
	
	/**
	 * A plain ApprovalSetAdapter with no per-type row changes, unlike the reimbursement list.
	 */
	@Override
	protected SetBaseAdapter<AskLeave> onCreateSetAdapter() {
		return new ApprovalSetAdapter<AskLeave>();
	}
	
}

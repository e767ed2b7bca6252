/*
 * Lists fee applications by plugging the cost endpoint paths into the generic approval list.
 * onCreate registers a GET list runner that parses rows into ApplyFees under the same path that
 * onGetLoadEventCode returns, so the load code and its runner stay paired. The delete, approve,
 * update and add paths are only returned as strings for the base class to use. A row adapter
 * appends the formatted cost to each row's type text.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.attendance.R;

public class ApplyFeesActivity extends ApprovalListActivity<ApplyFees>{
	
	private static class ApplyFeesAdapter extends ApprovalSetAdapter<ApplyFees>{
		@Override
		protected void onUpdateView(final ApplyFees item, SimpleItemAdapter.ViewHolder viewHolder, final View convertView) {
			super.onUpdateView(item, viewHolder, convertView);
			
			// Two spaces separate the type from the cost, so a row with no cost ends in those two
			// spaces.
			viewHolder.mTextViewType.setText(item.getTypeContent()+"  "+item.getApplyInfo());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key must stay equal to onGetLoadEventCode's value, or that code has no runner
		// registered under it here.
		mEventManager.registerEventRunner("/cost/list", 
				new SimpleGetListRunner("/cost/list", ApplyFees.class));
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/cost/list";
	}

	@Override
	public String getDeleteEventCode() {
		return "/cost/del";
	}

	@Override
	public String getApprovalEventCode() {
		return "/cost/approve";
	}
	
	@Override
	public String getModifyEventCode() {
		return "/cost/update";
	}

	@Override
	public String getAddEventCode() {
		return "/cost/add";
	}

	@Override
	protected String getAddAdapterText() {
		return getString(R.string.apply_fees_fill);
	}
	
	@Override
	public Class<ApplyFees> getItemClass() {
		return ApplyFees.class;
	}

	@Override
	protected SetBaseAdapter<ApplyFees> onCreateSetAdapter() {
		return new ApplyFeesAdapter();
	}
}

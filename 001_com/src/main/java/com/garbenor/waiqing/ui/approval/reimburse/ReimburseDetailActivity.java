/*
 * Detail screen for one expense claim. onCreate registers the detail, delete and approve runners.
 * onAddFieldsItem builds a summary section with the total and the time, fills detail groups from
 * the item's "data" list into that same section, and puts the approver rows in a section of their
 * own. onUpdateUI writes the total and passes the custom fields on once data arrives.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.Bundle;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.attendance.R;

public class ReimburseDetailActivity extends ApprovalDetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), 
				new SimpleDeleteRunner("/restitution/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), 
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/restitution/approve"));
	}
	
	static XHttpRunner createGetDetailRunner(){
		// Uses "/restitution/details", the same value that getDetailEventCode returns and the key
		// that onCreate registers this runner under.
		return new SimpleGetDetailRunner("/restitution/details", Reimburse.class);
	}
	
	@Override
	protected void onAddFieldsItem() {
		
		InfoItemAdapter infoitemAdapter = new InfoItemAdapter();
		// The total row is keyed by its string resource id, which onUpdateUI uses to find it
		// again.
		infoitemAdapter.addDetailItem(R.string.approval_total_cost)
			.displayer(mMoneyDisplayer);
		
		new SimpleFieldsItem("time_create", R.string.reimbursement_time)
		.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
		.buildDetailItems(this,infoitemAdapter);
		
		mSectionAdapter.addSection(infoitemAdapter);
		
		// Group rows are built into infoitemAdapter after it was added as a section, so they land
		// in that first section after the time row.
		new InfoItemGroupFieldsItem("info_item_group")
		.setInfoItemGroupBuildListener(new ReimburseInfoItemGroupBuildListener())
		.setValuesDataContextCreator(new ListValuesDataContextCreator("data", ApplyItem.SubItem.class))
		.buildDetailItems(this, infoitemAdapter);
		
		InfoItemAdapter approvalApdater = new InfoItemAdapter();
		mSectionAdapter.addSection(approvalApdater);
		
		new ApprovalFieldsItem("approval_id")
		.setDetailApprovalInterface(this)
		.buildDetailItems(this, approvalApdater);
		
	}

	@Override
	public String getDeleteEventCode() {
		return "/restitution/del";
	}

	@Override
	public String getApproveEventCode() {
		return "/restitution/approve";
	}

	@Override
	public String getDetailEventCode() {
		return "/restitution/details";
	}

	@Override
	public String getModifyEventCode() {
		return "/restitution/adds";
	}
	
	@Override
	public void onUpdateUI(ApplyItem applyItem) {
		super.onUpdateUI(applyItem);
		// The cast relies on the detail runner being built with Reimburse.class.
		Reimburse reimburse = (Reimburse)applyItem;
		InfoItemAdapter.updateInfoItem(mSectionAdapter, R.string.approval_total_cost, reimburse.cost);
		// Only the first detail's ext_field goes to the custom-fields handler; an empty list skips
		// this step.
		if(applyItem.data.size() > 0){
			notifySetCustomFieldsHandler(applyItem.data.get(0).ext_field, mSectionAdapter);
		}
	}
}

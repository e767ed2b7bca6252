/*
 * Form for creating or editing an expense claim made of repeatable detail groups. onAddFieldsItem
 * adds the groups, a read-only total and the approver field at the bottom. Whenever a field whose
 * id ends in "cost" is set or cleared, updateTotalCost sums all such fields and writes the result
 * into the total row. Add and modify both push "/restitution/adds", the only runner that onCreate
 * registers.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.customfields.BaseCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.Map;

public class ReimburseFillActivity extends ApprovalFillActivity {

	/**
	 * mTotalCostId is the read-only total row. mCostId is the suffix shared by the cost field of
	 * every detail group. "cost_total" does not end with "cost", so updating the total never
	 * triggers another recalculation.
	 */
	protected String mTotalCostId ="cost_total";
	protected String mCostId = "cost";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReadDraft = false;//不允许草稿恢复
		mEventManager.registerEventRunner("/restitution/adds",
				new ApprovalAddRunner("/restitution/adds", Reimburse.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.reimbursement_fill;
	}

	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields(new BaseCustomFieldsListener(this, mSectionAdapter));
		
		// Group rows come from ReimburseInfoItemGroupBuildListener, the same listener the detail
		// screen uses, and their values map to the "data" list of ApplyItem.SubItem.
		new InfoItemGroupFieldsItem("info_item_group")
		.setInfoItemGroupBuildListener(new ReimburseInfoItemGroupBuildListener())
		.setDefaultAdd(true)
		.setIsSubCustomFields(false)
		.setDeleteBtnText(getString(R.string.approval_remove_detail))
		.setDeleteDialogMsg(getString(R.string.approval_dialog_delete_detail_msg))
		.setAddGroupBtnText(getString(R.string.approval_add_detail))
		.setValuesDataContextCreator(new ListValuesDataContextCreator("data", ApplyItem.SubItem.class))
		.addToBuildBottom(this);
		
		// Users cannot fill this row; only updateTotalCost sets it. canEmpty lets the form submit
		// before any cost is entered.
		new SimpleFieldsItem(mTotalCostId,R.string.approval_total_cost)
		.setCanFill(false)
		.setInfoItemDisplayer(mCostInfoItemDisplayer)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.isSubmitInfoDialogItems(true)
				.canEmpty(true))
		.addToBuildBottom(this);
		
		new ApprovalFieldsItem("approval_id")
		.addToBuildBottom(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The id must match the group field id used in onAddFieldsItem.
		this.registerPluginAtHead(new SubmitInfoDialogInfoItemGroupSubmitIntercepter("info_item_group"));
	}

	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/restitution/adds",
				R.string.sumbit_success,
				buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/restitution/adds",
				R.string.toast_modify_success,
				buildHttpValuesByFillProvider());
	}
	
	@Override
	public void onSetDataContext(String id, DataContext dataContext) {
		super.onSetDataContext(id, dataContext);
		// Super runs first, and then any cost change triggers a full re-sum.
		if(id.endsWith(mCostId)){
			updateTotalCost();
		}
	}
	
	@Override
	public void removeInfoItemLaunchInfoResult(String id) {
		super.removeInfoItemLaunchInfoResult(id);
		// Clearing a cost also re-sums the values that remain.
		if(id.endsWith(mCostId)){
			updateTotalCost();
		}
	}
	
	/**
	 * Walks every launch-info entry instead of tracking changes, so the total stays right after
	 * removals. Each cost's id is parsed with WUtils.safeParseDouble and converted with
	 * BigDecimal.valueOf, which uses the double's shortest decimal form. So 0.1 and 0.2 sum to 0.3
	 * rather than 0.30000000000000004, and "12.5" with "3" gives "15.5". With no costs the total
	 * is "0".
	 */
	public void updateTotalCost(){
		BigDecimal bd = new BigDecimal(0);
		for(Map.Entry<String, FillActivity.InfoItemLaunchInfo> entry : mMapIdToLaunchInfo.entrySet()){
			if(entry.getKey().endsWith(mCostId)){
				DataContext findResult = entry.getValue().mFindResult;
				if(findResult != null){
					bd = bd.add(BigDecimal.valueOf(WUtils.safeParseDouble(findResult.id)));
				}
			}
		}
		String strcost = bd.toString();
		setDataContextUpdateUI(mTotalCostId, new DataContext(strcost, strcost));
	}
}

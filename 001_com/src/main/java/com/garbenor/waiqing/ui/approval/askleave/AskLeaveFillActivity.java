/*
 * Form for creating or editing a leave request. onCreate registers ApprovalAddRunner instances for
 * "/leave/add" and "/leave/update". onAddFieldsItem builds the type, time-range, explanation,
 * photo and approver fields. pushAddEvent and pushModifyEvent send the values gathered from those
 * fields under the matching code, each with its own success toast.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.attendance.R;

public class AskLeaveFillActivity extends ApprovalFillActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/leave/add",
				new ApprovalAddRunner("/leave/add", AskLeave.class));
		mEventManager.registerEventRunner("/leave/update",
				new ApprovalAddRunner("/leave/update", AskLeave.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getString(R.string.ask_leave_fill);
	}

	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		
		// The chosen type is held in two parameters, "type" and "typename", and is picked on a
		// choose-item screen fed by "/leave/gettype".
		new SimpleFieldsItem("type_id", R.string.ask_leave_type)
		.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("type", "typename"))
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/leave/gettype"))
				.isSubmitInfoDialogItems(true))
		.addToBuild(this);
		
		new StartAndEndTimeFieldsItem("leave_time")
		.setHasTime(true)
		.setFillValuesDataContextCreator()
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true))
		.addToBuild(this);
		
		// Typed in directly and allowed to stay blank, so an empty explanation does not stop
		// submission.
		new SimpleFieldsItem("explain",R.string.ask_leave_explain)
		.setSimpleValuesDataContextCreator()
		.setUseEdit()
		.setCanEmpty(true)
		.addToBuild(this);
		
		// Photo field shown without the add tip.
		new PhotoFieldsItem("pics")
		.setSimplePhotoValuesDataContextCreator()
		.setUIParam(new UIParam().setAddTip(false))
		.addToBuild(this);
		
		new ApprovalFieldsItem("approval_id")
		.addToBuild(this);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Inserted at the head of the plugin chain after the base activity's post-create step has
		// run.
		this.registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
	}

	@Override
	protected void pushAddEvent() {
		// Both submit paths build the same values with buildHttpValuesByFillProvider; only the
		// event code and the toast differ.
		pushEventSuccessFinish("/leave/add",
				R.string.sumbit_success,
				buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/leave/update",
				R.string.toast_modify_success,
				buildHttpValuesByFillProvider());
	}
}

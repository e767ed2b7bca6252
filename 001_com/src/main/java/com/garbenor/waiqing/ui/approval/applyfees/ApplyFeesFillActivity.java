/*
 * Form for creating or editing a fee application. onCreate registers ApprovalAddRunner under
 * /cost/add and /cost/update. pushAddEvent and pushModifyEvent push those same codes with values
 * built from the fields' fill providers, and finish the screen on success. onAddFieldsItem
 * declares the type, amount, explanation, photo and approver fields. onPostCreate puts
 * SubmitInfoDialogSubmitInterpter at the head of the plugins.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.MoneyFillDataContextHttpValueProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.approval.ApprovalAddRunner;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFillActivity;
import com.garbenor.waiqing.ui.attendance.R;

public class ApplyFeesFillActivity extends ApprovalFillActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/cost/add", 
				new ApprovalAddRunner("/cost/add", ApplyFees.class));
		mEventManager.registerEventRunner("/cost/update", 
				new ApprovalAddRunner("/cost/update", ApplyFees.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.apply_fees_fill;
	}

	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		// The type is picked from a list loaded through /cost/gettype. Like cost, it is flagged
		// for the submit info dialog.
		new SimpleFieldsItem("type_id",R.string.apply_fees_type)
			.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("type","typename"))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true)
				.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/cost/gettype")))
			.addToBuild(this);
		// The amount goes out through MoneyFillDataContextHttpValueProvider and is edited with the
		// price editor builder.
		new SimpleFieldsItem("cost", R.string.apply_fees_quota)
			.setSimpleValuesDataContextCreator()
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.httpProvider(new MoneyFillDataContextHttpValueProvider())
				.isSubmitInfoDialogItems(true))
			.setInfoItemBuilder(FieldsItem.buildEditPriceBuilder())
			.addToBuild(this);
		// Explanation and photos may be left empty. Type and cost set no such flag.
		new SimpleFieldsItem("explain",R.string.apply_fees_explain)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.setCanEmpty(true)
			.addToBuild(this);
		new PhotoFieldsItem("pics")
			.setSimplePhotoValuesDataContextCreator()
			.setUIParam(new UIParam().setAddTip(false))
			.setCanEmpty(true)
			.addToBuild(this);
		new ApprovalFieldsItem("approval_id").addToBuild(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This registers after super.onPostCreate, so the interpreter is placed at the head once
		// the base setup has run.
		registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
	}

	@Override
	protected void pushAddEvent() {
		// Add and modify share the same value building and differ only in event code and success
		// message.
		pushEventSuccessFinish("/cost/add", R.string.sumbit_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish("/cost/update", R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}
}

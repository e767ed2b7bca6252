/*
 * A form for filling in a new travel application or editing an existing one. Add and update
 * runners are registered in onCreate. pushAddEvent and pushModifyEvent later send events to those
 * codes with values collected from the declared fields, and close the screen on success. The
 * fields, in order, are: type chosen from a server list, travel period with time, an optional
 * explanation, photos, and approvers. SubmitInfoDialogSubmitInterpter is registered in
 * onPostCreate, after the base setup has finished.
 */
package com.garbenor.waiqing.ui.approval.travel;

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

public class TravelFillActivity extends ApprovalFillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both codes use ApprovalAddRunner with Travel.class. They differ only by endpoint, so add
		// and update share one parsing path.
		mEventManager.registerEventRunner("/travel/add", new ApprovalAddRunner("/travel/add", Travel.class));
		mEventManager.registerEventRunner("/travel/update", new ApprovalAddRunner("/travel/update", Travel.class));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute aAttribute) {
		super.onInitAttribute(aAttribute);
		aAttribute.mTitleTextStringId = R.string.travel_fill_title;
	}

	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		// The value is stored as two params, "type" and "typename". The choice list is fetched
		// from "/travel/gettype", and it is marked as a submit-info dialog item.
		new SimpleFieldsItem("type_id", R.string.travel_type)
			.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("type", "typename"))
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/travel/gettype"))
				.isSubmitInfoDialogItems(true))
			.addToBuild(this);
		// The same "tavel_time" key as the detail screen, so an edited record maps back onto the
		// same field.
		new StartAndEndTimeFieldsItem("tavel_time")
			.setHasTime(true)
			.setFillValuesDataContextCreator()
			.setFillInfoBuilder(new FillActivity.FillInfoBuilder().isSubmitInfoDialogItems(true))
			.addToBuild(this);
		// This is the only field here marked setCanEmpty(true), so an empty explanation does not
		// block submission.
		new SimpleFieldsItem("explain", R.string.travel_explain)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.setCanEmpty(true)
			.addToBuild(this);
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
		// It is placed at the head of the plugin list and added only after super.onPostCreate.
		registerPluginAtHead(new SubmitInfoDialogSubmitInterpter());
	}

	@Override
	protected void pushAddEvent() {
		// The field values are packed as the single event argument. On success the
		// R.string.sumbit_success toast is shown and the screen finishes.
		pushEventSuccessFinish("/travel/add", R.string.sumbit_success, new Object[]{buildHttpValuesByFillProvider()});
	}

	@Override
	protected void pushModifyEvent() {
		// This mirrors pushAddEvent but targets "/travel/update" and uses the modify toast.
		pushEventSuccessFinish("/travel/update", R.string.toast_modify_success, new Object[]{buildHttpValuesByFillProvider()});
	}

}

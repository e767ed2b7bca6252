/*
 * Shows one travel application and lets the user delete or approve it. onCreate binds runners for
 * detail, delete and approve to the same codes that the getters return. onAddFieldsItem declares
 * the rows in display order: type, travel period, apply time, explanation, then the common
 * section. After the base class fills the rows, onUpdateUI overwrites the type row with a combined
 * label.
 */
package com.garbenor.waiqing.ui.approval.travel;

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

public class TravelDetailActivity extends ApprovalDetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detail runner comes from the static factory, so this screen and the chat message
		// config fetch details the same way.
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), new SimpleDeleteRunner("/travel/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), 
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/travel/approve"));
	}

	/**
	 * It is static so that TravelFunctionConfiguration can build a detail runner without an
	 * activity instance.
	 */
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/travel/detail", Travel.class);
	}
	
	@Override
	public void onAddFieldsItem() {
		// Call this before adding any items, so that only the items declared below are shown.
		setUseCustomFields();
		new SimpleFieldsItem("type_id", R.string.travel_type)
			.addToBuild(this);
		// The key "tavel_time" must match the field name the server sends. The period is shown
		// with both date and time.
		new StartAndEndTimeFieldsItem("tavel_time")
			.setHasTime(true)
			.setDetailValuesDataContextCreator()
			.setName(R.string.travel_date)
			.addToBuild(this);
		// The stored creation time is formatted through TimeValuesDataContextCreator instead of
		// being shown raw.
		new SimpleFieldsItem("time_create", R.string.travel_apply_time)
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
			.addToBuild(this);
		new SimpleFieldsItem("explain", R.string.travel_explain)
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		addCommonAdapter();
	}

	@Override
	public String getApproveEventCode() {
		return "/travel/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/travel/del";
	}

	@Override
	public String getDetailEventCode() {
		return "/travel/detail";
	}

	@Override
	public String getModifyEventCode() {
		return "/travel/update";
	}

	@Override
	public void onUpdateUI(ApplyItem aApplyItem) {
		super.onUpdateUI(aApplyItem);
		Travel travel = (Travel) aApplyItem;
		// The type row becomes uname, a comma, then typename, which replaces whatever the base
		// update wrote for "type_id".
		InfoItemAdapter.updateInfoItem(mSectionAdapter, "type_id", travel.uname+","+ travel.typename);
	}

}

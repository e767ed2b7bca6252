/*
 * Shows one fee application's detail. onCreate registers runners under the detail, delete and
 * approve codes that the getters below return, so changing one string means changing its twin.
 * onAddFieldsItem lays out the type, amount, creation time and explanation fields before adding
 * the shared section. A static factory builds the detail runner so that
 * ApplyFeesMessagePluginConfig fetches detail through the same runner type.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import android.os.Bundle;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class ApplyFeesDetailActivity extends ApprovalDetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(getDetailEventCode(), createGetDetailRunner());
		mEventManager.registerEventRunner(getDeleteEventCode(), 
				new SimpleDeleteRunner("/cost/del"));
		mEventManager.registerEventRunner(getApproveEventCode(), 
				new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/cost/approve"));
	}
	
	/**
	 * Package-private factory: each call makes a new runner that fetches /cost/detail and maps the
	 * result to ApplyFees.
	 */
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/cost/detail", ApplyFees.class);
	}

	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		
		new SimpleFieldsItem("type_id",R.string.apply_fees_type)
			.setValuesDataContextCreator(new TwoParamValuesDataContextCreator("type", "typename"))
			.addToBuild(this);
		
		// The amount is shown through mMoneyDisplayer, which is inherited from the base activity.
		new SimpleFieldsItem("cost", R.string.apply_fees_quota)
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
				.infoItemDisplayer(mMoneyDisplayer))
			.addToBuild(this);
		new SimpleFieldsItem("time_create",R.string.apply_fees_apply_time)
			.setValuesDataContextCreator(new TimeValuesDataContextCreator("time_create"))
			.addToBuild(this);
		new SimpleFieldsItem("explain",R.string.apply_fees_explain)
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		
		// This runs after the custom fields, so the common section is added after them.
		addCommonAdapter();
	}

	@Override
	public String getApproveEventCode() {
		return "/cost/approve";
	}

	@Override
	public String getDeleteEventCode() {
		return "/cost/del";
	}

	@Override
	public String getDetailEventCode() {
		return "/cost/detail";
	}

	@Override
	public String getModifyEventCode() {
		return "/cost/update";
	}
}

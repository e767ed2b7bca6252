/*
 * Routes custom fields added while filling to CustomFieldsManager, which places them in the
 * adapter still waiting to be built, using the FillActivity kept from construction.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FillActivity;

public class FillCustomFieldsListener extends BaseCustomFieldsListener{
	
	private FillActivity mActivity;

	public FillCustomFieldsListener(FillActivity activity, SectionAdapter sectionAdapter) {
		super(activity, sectionAdapter);
		mActivity = activity;
	}

	@Override
	public void onAddCustomFields(CustomFieldsHandler handler, CustomFields fields, String name) {
		CustomFieldsManager.getInstance().addCustomFields(mActivity, getWaitBuildInfoItemAdapter(), fields, name);
	}
	
}

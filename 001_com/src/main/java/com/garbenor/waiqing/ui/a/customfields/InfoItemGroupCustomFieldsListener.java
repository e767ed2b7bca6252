/*
 * Adapts custom fields handling to one InfoItemGroup by wrapping a fill listener when the activity
 * is a FillActivity and a detail listener otherwise. The detail listener is set to assign values
 * as fields are added. The constructor hands the group's pending fields items to the wrapped
 * listener. Ids are rewritten through the group's buildSubId, so they are scoped to that group.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;

public class InfoItemGroupCustomFieldsListener extends CustomFieldsListenerWrapper{

	private InfoItemGroupAdapter.InfoItemGroup mGroup;
	
	public InfoItemGroupCustomFieldsListener(FieldsBaseActivity activity,InfoItemGroupAdapter.InfoItemGroup group){
		super(null);
		if(activity instanceof FillActivity){
			setCustomFieldsListenerWrapper(new FillCustomFieldsListener((FillActivity) activity,group.mSectionAdapter));
		}else{
			setCustomFieldsListenerWrapper(new DetailCustomFieldsListener(activity,group.mSectionAdapter).setIsSetValueWhenAddCustomFields(true));
		}
		mGroup = group;
		for(FieldsItem fi : group.mWaitBuildFieldsItems){
			getWrapperListener().addWaitBuildFieldsItem(fi);
		}
	}
	
	@Override
	public String onModifyId(String id) {
		return mGroup.buildSubId(id);
	}
}

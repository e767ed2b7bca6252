/*
 * Adds each custom field to a detail screen: CustomFieldsManager builds the item, and its info
 * items go into the activity's pending adapter in Detail mode.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;

public class DetailCustomFieldsListener extends BaseCustomFieldsListener{
	
	private boolean mIsSetValueWhenAddCustomFields;
	
	public DetailCustomFieldsListener(FieldsBaseActivity activity,SectionAdapter sa) {
		super(activity,sa);
	}
	
	public DetailCustomFieldsListener setIsSetValueWhenAddCustomFields(boolean flag){
		mIsSetValueWhenAddCustomFields = flag;
		return this;
	}
	
	@Override
	public void onAddCustomFields(CustomFieldsHandler handler,CustomFields cf,String id) {
		FieldsItem fi = CustomFieldsManager.getInstance().createCustomFieldsItem(cf, id);
		fi.buildInfoItems(getActivity(), getWaitBuildInfoItemAdapter(), ItemUIType.Detail);
		// Off by default; when set, the item's value is filled from cf straight away.
		if(mIsSetValueWhenAddCustomFields){
			fi.updateFieldsItemValue(getActivity(), ItemUIType.Detail, cf);
		}
	}
}

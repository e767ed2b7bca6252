package com.garbenor.waiqing.ui.a.customfields;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.List;

/**
 * Hands everything to another listener; subclasses change ids or filter fields on the way.
 */
public class CustomFieldsListenerWrapper extends CustomFieldsHandler.CustomFieldsListener{
	
	private CustomFieldsHandler.CustomFieldsListener mWrapper;
	
	public CustomFieldsListenerWrapper(CustomFieldsHandler.CustomFieldsListener wrapper){
		mWrapper = wrapper;
	}
	
	public void setCustomFieldsListenerWrapper(CustomFieldsHandler.CustomFieldsListener wrapper){
		mWrapper = wrapper;
	}
	
	public CustomFieldsHandler.CustomFieldsListener getWrapperListener(){
		return mWrapper;
	}
	
	@Override
	public void addWaitBuildFieldsItem(FieldsItem fi) {
		mWrapper.addWaitBuildFieldsItem(fi);
	}
	
	@Override
	public void addWaitBuildFieldsItemBottom(FieldsItem fi) {
		mWrapper.addWaitBuildFieldsItemBottom(fi);
	}
	
	@Override
	public void topWaitBuildFieldsItem() {
		mWrapper.topWaitBuildFieldsItem();
	}
	
	@Override
	public List<FieldsItem> getAllFieldsItem() {
		return mWrapper.getAllFieldsItem();
	}
	
	@Override
	public FieldsItem findWaitFieldsItem(String id) {
		return mWrapper.findWaitFieldsItem(id);
	}
	
	@Override
	public void buildFieldsItems() {
		mWrapper.buildFieldsItems();
	}
	
	@Override
	void buildWaitFieldsItems(boolean bBottom) {
		mWrapper.buildWaitFieldsItems(bBottom);
	}
	
	/**
	 * The system and extra fields come through this wrapper, so that its overrides see them; the
	 * extra fields go between the wrapped listener's waiting items and its bottom items.
	 */
	@Override
	void buildFieldsItems(CustomFieldsHandler handler, List<CustomFields> cfs) {
		if(cfs != null){
			for(CustomFields cf : cfs){
				if(cf.is_system){
					onAddSystemFields(handler, cf, onModifyId(cf.name), false);
				}
			}
		}
		mWrapper.buildWaitFieldsItems(false);
		if(cfs != null){
			for(CustomFields cf : cfs){
				if(cf.isCustomUse()){
					onAddCustomFields(handler, cf, onModifyId(cf.name));
				}
			}
		}
		mWrapper.buildWaitFieldsItems(true);
	}
	
	@Override
	public void onAddAdapterToSection(BaseAdapter adapter) {
		mWrapper.onAddAdapterToSection(adapter);
	}

	@Override
	public void onAddSystemFields(CustomFieldsHandler handler, CustomFields fields, String name, boolean bForce) {
		mWrapper.onAddSystemFields(handler, fields, name, bForce);
	}

	@Override
	public InfoItemAdapter createInfoItemAdapter() {
		return mWrapper.createInfoItemAdapter();
	}

	@Override
	public void onAddCustomFields(CustomFieldsHandler handler, CustomFields fields, String name) {
		mWrapper.onAddCustomFields(handler, fields, name);
	}
}

/*
 * Forwards every method it overrides to a held CustomFieldsListener and hands back that listener's
 * result unchanged, so a subclass only overrides the calls it needs to change. The delegate is set
 * in the constructor and can be swapped later; each forwarded call reads the field at call time,
 * so a swap affects every later call.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.List;

/**
 * Hands everything to another listener; subclasses change ids or filter fields on the way.
 */
public class CustomFieldsListenerWrapper extends CustomFieldsHandler.CustomFieldsListener{
	
	/**
	 * The listener all calls go to. It is never checked for null, so it must be set before the
	 * first forwarded call, or that call throws NullPointerException.
	 */
	private CustomFieldsHandler.CustomFieldsListener mWrapper;
	
	public CustomFieldsListenerWrapper(CustomFieldsHandler.CustomFieldsListener wrapper){
		mWrapper = wrapper;
	}
	
	/**
	 * Replaces the delegate; calls already made are not redone on the new one.
	 */
	public void setCustomFieldsListenerWrapper(CustomFieldsHandler.CustomFieldsListener wrapper){
		mWrapper = wrapper;
	}
	
	/**
	 * Lets code holding only this wrapper reach the listener underneath it.
	 */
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
	
	/**
	 * Returns the delegate's own list object, not a copy made here.
	 */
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
	
	/**
	 * The wrapped listener's items are built; the system and extra fields still come through this
	 * wrapper (the listener's buildFieldsItems), so that its overrides see them.
	 */
	@Override
	void buildWaitFieldsItems(boolean bBottom) {
		mWrapper.buildWaitFieldsItems(bBottom);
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

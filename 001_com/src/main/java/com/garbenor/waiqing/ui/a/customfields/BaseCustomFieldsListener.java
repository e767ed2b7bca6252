/*
 * Lazily keeps one waiting InfoItemAdapter, made and added to the section on first use.
 * onAddAdapterToSection clears it, so later items go into a new adapter after the screen's own.
 * System fields are applied to the item of that name, looked up first among the listener's items
 * and then in the activity, and the related items of an unused field are hidden.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapterCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

/**
 * Builds a screen's items, in order, into InfoItemAdapters that it appends to the screen's
 * SectionAdapter: a new adapter is started after each adapter the screen adds itself.
 */
public class BaseCustomFieldsListener extends CustomFieldsHandler.CustomFieldsListener{
	
	private FieldsBaseActivity 		mActivity;
	private SectionAdapter 			mSectionAdapter;
	private InfoItemAdapter			mWaitBuildAdapter;
	private InfoItemAdapterCreator	mInfoItemAdapterCreator;
	
	public BaseCustomFieldsListener(FieldsBaseActivity activity,SectionAdapter sa){
		mActivity = activity;
		mSectionAdapter = sa;
	}
	
	/**
	 * Returns this for chaining. A creator set here replaces the default adapter entirely, fill
	 * setup included.
	 */
	public BaseCustomFieldsListener setInfoItemAdapterCreator(InfoItemAdapterCreator creator){
		mInfoItemAdapterCreator = creator;
		return this;
	}
	
	public FieldsBaseActivity getActivity(){
		return mActivity;
	}
	
	/**
	 * The adapter that the next items are built into; it is added to the section when created.
	 */
	public InfoItemAdapter getWaitBuildInfoItemAdapter(){
		if(mWaitBuildAdapter == null){
			mWaitBuildAdapter = createInfoItemAdapter();
			// The contains check keeps an adapter that a creator returns, and that is already in
			// the section, from being added a second time.
			if(mSectionAdapter.getAllSectionAdapter().contains(mWaitBuildAdapter) == false){
				mSectionAdapter.addSection(mWaitBuildAdapter);
			}
		}
		return mWaitBuildAdapter;
	}

	@Override
	public InfoItemAdapter createInfoItemAdapter() {
		if(mInfoItemAdapterCreator != null){
			return mInfoItemAdapterCreator.onCreateInfoItemAdapter();
		}
		InfoItemAdapter adapter = new InfoItemAdapter();
		// In fill mode the adapter is set up for filling in values.
		if(mActivity.isFill()){
			adapter.setForFill();
		}
		return adapter;
	}
	
	@Override
	protected void onBuildFieldsItem(FieldsItem fi) {
		mActivity.onBuildFieldsItem(fi, getWaitBuildInfoItemAdapter());
	}
	
	@Override
	public void onAddAdapterToSection(BaseAdapter adapter) {
		mSectionAdapter.addSection(adapter);
		// Clearing it means items built after this go into a new adapter placed after the one just
		// added, so the section keeps build order.
		mWaitBuildAdapter = null;
	}

	@Override
	public void onAddSystemFields(CustomFieldsHandler handler, CustomFields fields, String name, boolean bForce) {
		// The listener's own items are searched first, so one of them wins over an item of the
		// same id in the activity.
		FieldsItem fi = findWaitFieldsItem(name);
		if(fi == null){
			fi = mActivity.getFieldsItem(name);
		}
		if(fi != null){
			// Without bForce, the label and required state change only when the item lets the
			// custom fields change them. setSystemFields and the use flag always apply.
			if(bForce || fi.isNameChangeByCustomFields()){
				fi.setName(fields.getAlias());
			}
			if(bForce || fi.isEmptyChangeByCustomFields()){
				fi.setCanEmpty(!fields.is_must);
			}
			fi.setSystemFields(fields);
			if(!fields.is_use){
				// A field the company does not use is hidden and so cannot be required.
				fi.setCanEmpty(true);
				fi.setIsShow(false);
			}
		}
		// Related items are hidden even when no item of that name was found.
		if(!fields.is_use){
			for(String id : handler.getRelationIds(name)){
				FieldsItem related = findWaitFieldsItem(id);
				if(related == null){
					related = mActivity.getFieldsItem(id);
				}
				if(related != null){
					related.setIsShow(false);
				}
			}
		}
	}

	@Override
	public void onAddCustomFields(CustomFieldsHandler handler, CustomFields fields, String name) {
		// Items for extra fields are made by CustomFieldsManager and go straight into the waiting
		// adapter, in the order of the calls.
		FieldsItem fi = CustomFieldsManager.getInstance().createCustomFieldsItem(fields, name);
		mActivity.onBuildFieldsItem(fi, getWaitBuildInfoItemAdapter());
	}
}

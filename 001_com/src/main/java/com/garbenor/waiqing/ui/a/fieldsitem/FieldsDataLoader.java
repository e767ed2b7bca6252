/*
 * Base class for per-item loaders: loadFieldsData first tells the activity that a load for
 * mFieldsItem is starting, then runs the subclass hook, and the load ends through
 * loadFieldsDataEnd.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.FillActivity;

public abstract class FieldsDataLoader {

	protected FillActivity mActivity;
	protected FieldsItem mFieldsItem;
	
	public FieldsDataLoader(FillActivity activity){
		mActivity = activity;
	}
	
	public void loadFieldsData(){
		mActivity.requestLoadFieldsData(mFieldsItem);
		onLoadFieldsData();
	}
	
	public void setLoadFieldsDataEnd(){
		mActivity.loadFieldsDataEnd(mFieldsItem);
	}
	
	public abstract void onLoadFieldsData();
}

package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.ActivityIdBasePlugin;

/**
 * Registered for a field id; returning true stops that field from being built.
 */
public interface FieldsItemIdInterceptActivityPlugin extends ActivityIdBasePlugin{
	public boolean onInterceptBuildFieldsItem(String id,FieldsItem fi);
}

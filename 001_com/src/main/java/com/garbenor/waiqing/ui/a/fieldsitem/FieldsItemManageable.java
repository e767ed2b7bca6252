package com.garbenor.waiqing.ui.a.fieldsitem;

/**
 * A screen that keeps the fields items built on it, by id.
 */
public interface FieldsItemManageable{
	public void addFieldsItem(FieldsItem fi);
}

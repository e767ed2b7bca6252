package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler.CustomFieldsListener;

/**
 * Adds the sub fields of a SubFieldsItem to its listener (fi.addToBuild(listener)), for the
 * fill screen and for the detail screen.
 */
public interface SubFieldsItemProvider{
	public void onBuildFillItems(CustomFieldsListener listener);
	public void onBuildDetailItems(CustomFieldsListener listener);
}

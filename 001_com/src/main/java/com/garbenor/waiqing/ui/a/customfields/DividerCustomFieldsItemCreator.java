/*
 * Picks the item for a divider custom field: a field with no alias becomes a blank spacer item,
 * and one with an alias becomes a divider item, both under the given id.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

public class DividerCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields cf,String id) {
		String alias = cf.getAlias();
		return TextUtils.isEmpty(alias) ? new BlankFieldsItem(id) : new DividerFieldsItem(id);
	}

}

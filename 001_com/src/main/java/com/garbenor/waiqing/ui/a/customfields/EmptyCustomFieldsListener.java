/*
 * A no-op custom fields listener: both add callbacks ignore their arguments, and
 * createInfoItemAdapter returns null, so callers get no adapter.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class EmptyCustomFieldsListener extends CustomFieldsHandler.CustomFieldsListener{

	@Override
	public void onAddSystemFields(CustomFieldsHandler handler,
			CustomFields fields, String name, boolean bForce) {
	}

	@Override
	public InfoItemAdapter createInfoItemAdapter() {
		return null;
	}

	@Override
	public void onAddCustomFields(CustomFieldsHandler handler,
			CustomFields fields, String name) {
	}

}

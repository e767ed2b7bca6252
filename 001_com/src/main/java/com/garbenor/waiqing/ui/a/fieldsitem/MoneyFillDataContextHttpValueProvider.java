package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

/**
 * Sends an amount under the field's own key (the part after the last "-" of a group field's
 * id), without a trailing point: "12." is sent as "12".
 */
public class MoneyFillDataContextHttpValueProvider implements FillActivity.FillDataContextHttpValueProvider{

	@Override
	public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
		String value = result.getId();
		if(value != null && value.endsWith(".")){
			value = value.substring(0, value.length() - 1);
		}
		p.put(id.substring(id.lastIndexOf('-') + 1), value);
	}
}

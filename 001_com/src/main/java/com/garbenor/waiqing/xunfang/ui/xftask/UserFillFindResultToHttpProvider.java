/*
 * Sends the chosen result's id as the "uid" form value.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;

public class UserFillFindResultToHttpProvider implements FillActivity.FillDataContextHttpValueProvider {

	@Override
	public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
		p.put("uid", result.id);
	}

}

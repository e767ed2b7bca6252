/*
 * Adds to the HTTP parameters every entry that ActivityValueTransfer.getInputHttpMapValue returns
 * for this activity, replacing values already under the same keys.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ActivityValueTransfer;

import java.util.HashMap;

public class InputHttpValueActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		values.putAll(ActivityValueTransfer.getInputHttpMapValue(mActivity));
	}
}

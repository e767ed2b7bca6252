/*
 * Adds two parameters to org requests: is_need_all, from the need_all extra (false when absent),
 * and fun_id, from the parent function id, or "0" when that id is null or empty.
 */
package com.garbenor.waiqing.addressbooks;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class OrgHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin{

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		values.put("is_need_all", WUtils.booleanToHttpValue(mActivity.getIntent().getBooleanExtra(OrgActivity.Extra_NeedAll, false)));
		
		String fun_id = WUtils.getParentFunId(mActivity);
		if(TextUtils.isEmpty(fun_id)){
			fun_id = "0";
		}
		values.put("fun_id", fun_id);
	}

}

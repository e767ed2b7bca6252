/*
 * Stops a tab refresh while the edit text's trimmed content is empty and clears the tab's adapter
 * instead. It returns true when it takes over the refresh and false to let the refresh go on.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.text.TextUtils;
import android.widget.EditText;

import com.garbenor.utils.SystemUtils;

public class EditTextEmptyClearRefreshDataIntercepter implements RefreshDataInterceptPlugin{
	
	private EditText mEditText;

	public EditTextEmptyClearRefreshDataIntercepter(EditText et){
		mEditText = et;
	}
	
	@Override
	public boolean onInterceptRefreshData(TabLoadActivityPlugin.TabLoader tabLoader) {
		if(TextUtils.isEmpty(SystemUtils.getTrimText(mEditText))){
			tabLoader.getSetAdapter().clear();
			return true;
		}
		return false;
	}

}

/*
 * Mirrors an edit box into the fill activity. Each change is trimmed and written as both the id
 * and the display string of the field's DataContext, which is created if absent. The same text is
 * copied into the matching list item's mInfo.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.Editable;
import android.text.TextWatcher;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class EditFieldsItemTextWatcher implements TextWatcher{
	
	private String mFieldsId;
	private FillActivity mActivity;
	
	public EditFieldsItemTextWatcher(String fieldsId,FillActivity activity){
		mFieldsId = fieldsId;
		mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = String.valueOf(s).trim();
			DataContext fr = mActivity.getFindResult(mFieldsId);
			if(fr == null){
				fr = new DataContext("");
			}
			fr.id = text;
			fr.showString = text;
			mActivity.setDataContext(mFieldsId, fr);
			
			// The list item may be absent, in which case only the context is updated.
			InfoItemAdapter.InfoItem ii = mActivity.findInfoItem(mFieldsId);
			if(ii != null){
				ii.mInfo = text;
			}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	
}

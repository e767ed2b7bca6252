package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Enables a view (a send or save button) only while the box holds some non-blank text.
 */
public class ViewEnableTextWatcher implements TextWatcher{
	
	private View mView;
	
	public ViewEnableTextWatcher(View v){
		mView = v;
	}

	@Override
	public void afterTextChanged(Editable s) {
		mView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

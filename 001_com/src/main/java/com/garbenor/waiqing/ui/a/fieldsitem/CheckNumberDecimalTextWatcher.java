package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a decimal number typed into a box well-formed: one point at most, and "0." before a
 * leading point.
 */
public class CheckNumberDecimalTextWatcher implements TextWatcher{

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if(text.startsWith(".")){
			s.insert(0, "0");
			return;
		}
		int first = text.indexOf('.');
		int last = text.lastIndexOf('.');
		if(first != last){
			s.delete(last, last + 1);
		}
	}
}

package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an amount typed into a box to at most two decimals: "12.345" becomes "12.34", and a
 * leading "." becomes "0.".
 */
public class EditNumberDecimalTextWatcher implements TextWatcher{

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
		int pos = text.indexOf('.');
		if(pos >= 0 && text.length() - pos - 1 > 2){
			s.delete(pos + 3, text.length());
		}
	}
}

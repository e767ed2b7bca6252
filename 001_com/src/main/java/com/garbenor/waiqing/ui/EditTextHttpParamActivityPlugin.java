/*
 * Adds the trimmed text of an EditText to an HTTP parameter map, under the key "search" unless
 * setHttpKey chooses another key.
 */
package com.garbenor.waiqing.ui;

import android.widget.EditText;

import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class EditTextHttpParamActivityPlugin implements HttpParamActivityPlugin{
	
	private EditText mEditText;
	private String mHttpKey = "search";
	
	public EditTextHttpParamActivityPlugin(EditText et){
		mEditText = et;
	}
	
	public EditTextHttpParamActivityPlugin setHttpKey(String key){
		mHttpKey = key;
		return this;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> param) {
		// Replaces any value already stored under the same key.
		param.put(mHttpKey, SystemUtils.getTrimText(mEditText));
	}

}

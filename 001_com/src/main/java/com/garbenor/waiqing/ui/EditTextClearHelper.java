/*
 * Pairs an EditText with a clear control. The control is visible only while the field has text,
 * and clicking it empties the field. Emptying the field triggers onTextChanged, which hides the
 * control again.
 */
package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class EditTextClearHelper implements TextWatcher,View.OnClickListener{
	
	EditText mEditText;
	View mView;
	
	public EditTextClearHelper(EditText editText,View x){
		mEditText = editText;
		mEditText.addTextChangedListener(this);
		mView = x;
		mView.setOnClickListener(this);
		// Sets the initial visibility from any existing text, because the watcher only reacts to
		// later changes.
		if(mEditText.length() > 0){
			mView.setVisibility(View.VISIBLE);
		}else{
			mView.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(TextUtils.isEmpty(s)){
			mView.setVisibility(View.GONE);
		}else{
			mView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		if(v == mView){
			// Clearing the text fires onTextChanged with empty text, which hides this view.
			mEditText.setText(null);
		}
	}

}

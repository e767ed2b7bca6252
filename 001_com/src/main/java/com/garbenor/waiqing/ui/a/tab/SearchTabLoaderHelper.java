package com.garbenor.waiqing.ui.a.tab;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Searches as the user types in a title search box: the selected tab loads again half a second
 * after the last key, or at once on the keyboard's search key.
 */
public class SearchTabLoaderHelper implements TextWatcher,Runnable,TextView.OnEditorActionListener{
	
	private TabLoadActivityPlugin mPlugin;
	private EditText mEditText;
	
	public SearchTabLoaderHelper(TabLoadActivityPlugin plugin,EditText et){
		mPlugin = plugin;
		mEditText = et;
		et.addTextChangedListener(this);
		et.setOnEditorActionListener(this);
	}

	@Override
	public void run() {
		String tabId = mPlugin.getCurrentTabId();
		if(tabId != null){
			mPlugin.setNeedRefresh(tabId);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		mEditText.removeCallbacks(this);
		mEditText.postDelayed(this, 500);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			mEditText.removeCallbacks(this);
			run();
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

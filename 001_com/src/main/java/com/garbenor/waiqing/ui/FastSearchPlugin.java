/*
 * Debounces typing by posting this object as a delayed Runnable on the EditText, dropping the post
 * that is still pending. When no key comes for 500 ms, run clicks the button of the host activity.
 * onDestroy drops the last pending post.
 */
package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing_core.R;

import android.widget.EditText;

/**
 * Searches while the user types: half a second after the last key the screen's search button
 * (btnSearch) is pressed.
 */
public class FastSearchPlugin extends ActivityPlugin<BaseActivity> implements TextWatcher,Runnable{
	
	private EditText mEditText;
	
	public FastSearchPlugin(BaseActivity activity,EditText et){
		mEditText = et;
		et.addTextChangedListener(this);
	}

	@Override
	public void run() {
		// The button is looked up on every run. Nothing happens when the plugin has no activity or
		// the screen has no btnSearch.
		View btn = mActivity == null ? null : mActivity.findViewById(R.id.btnSearch);
		if(btn != null){
			btn.performClick();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Dropping the old post first is what debounces: typing "a", "b", "c" quickly leaves one
		// post, which runs 500 ms after "c".
		mEditText.removeCallbacks(this);
		mEditText.postDelayed(this, 500);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending search so it cannot click a button on a destroyed screen.
		mEditText.removeCallbacks(this);
	}
}

/*
 * A base text-editing screen whose text box is looked up after super.onCreate from the layout set
 * in onInitAttribute.
 */
package com.garbenor.waiqing.editactivity;

import android.os.Bundle;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing_core.R;

/**
 * A screen with one multi-line text box (mEditText) that subclasses submit.
 */
public class EditActivity extends BaseActivity{
	
	protected EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText = (EditText) findViewById(R.id.et);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// A subclass may swap in its own layout, but it must still hold a view with id et.
		ba.mActivityLayoutId = R.layout.edit_activity;
		ba.mAddBackButton = true;
	}
}

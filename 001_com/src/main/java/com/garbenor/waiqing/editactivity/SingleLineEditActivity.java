package com.garbenor.waiqing.editactivity;

import com.garbenor.core.ToastManager;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import android.os.Bundle;

/**
 * A screen with one single-line text box and a bottom tab bar (mTabAdapter) for its buttons.
 */
public class SingleLineEditActivity extends EditActivity{
	
	protected TabButtonAdapter mTabAdapter;
	protected ToastManager mToastManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(this);
		mTabAdapter = WUtils.initBottomTabUI(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.edit_activity_single_line;
	}
}

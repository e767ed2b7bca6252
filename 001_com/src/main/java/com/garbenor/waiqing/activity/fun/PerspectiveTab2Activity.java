/*
 * A PerspectiveTabActivity variant that sets up a sliding-menu helper before the base onCreate
 * runs. It adds a right-side find button unless the add_find_btn extra is false.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.garbenor.waiqing_core.R;

public class PerspectiveTab2Activity extends PerspectiveTabActivity
			implements SlidingActivityBase{
	
	public PerspectiveTab2Activity() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra("add_find_btn", true)){
			addTextButtonInTitleRight(R.string.find);
		}
	}
	
	@Override
	protected void onShowFindActivity() {
		super.onShowFindActivity();
		Class<?> findCls = getFindClass();
		// Opens nothing when no find class is configured.
		if(findCls != null){
			showFindActivity(findCls, null);
		}
	}
}

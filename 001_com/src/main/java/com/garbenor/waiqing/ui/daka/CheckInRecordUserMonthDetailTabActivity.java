/*
 * Pages through users with a CheckInRecordUserMonthDetailActivity for every page, whatever the
 * function id, and retitles on each page change.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;

import com.garbenor.waiqing.activity.BaseUserSwitchViewPagerActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class CheckInRecordUserMonthDetailTabActivity extends BaseUserSwitchViewPagerActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Class<?> getSubActivityClass(String funId) {
		return CheckInRecordUserMonthDetailActivity.class;
	}
	
	@Override
	public void onPageSelected(int arg0) {
		super.onPageSelected(arg0);
		// The name comes from the selected page's intent, while the month comes from this
		// activity's own "time" extra, defaulting to 0.
		mTextViewTitle.setText(getString(R.string.daka_user_month_detail_title,
				getIntent(arg0).getStringExtra("name")
				,DateFormatUtils.format(getIntent().getLongExtra("time", 0), DateFormatUtils.getYM())));
	}

}

/*
 * Hosts a titled tab group with a view pager and two tabs, today's check-in detail first and the
 * month summary second, added before the pager is set up.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;

import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;

public class CheckInRecordTabActivity extends TitleTabViewPagerActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);

		addTab(R.string.daka_today_detail, CheckInRecordTodayDetailListActivity.class);
		addTab(R.string.daka_month_summary, CheckInRecordMonthSummaryListActivity.class);
		initViewPager();
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}

	
}

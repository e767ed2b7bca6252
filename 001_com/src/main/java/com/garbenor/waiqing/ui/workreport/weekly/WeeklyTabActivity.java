package com.garbenor.waiqing.ui.workreport.weekly;

import com.garbenor.waiqing.ui.workreport.BaseTabActivity;

/**
 * The start screen of the weekly report: org view for leaders, own reports otherwise.
 */
public class WeeklyTabActivity extends BaseTabActivity{

	@Override
	protected String getType() {
		return "2";
	}
}

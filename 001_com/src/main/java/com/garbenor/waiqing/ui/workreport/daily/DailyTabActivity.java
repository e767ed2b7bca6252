package com.garbenor.waiqing.ui.workreport.daily;

import com.garbenor.waiqing.ui.workreport.BaseTabActivity;

/**
 * The start screen of the daily report: org view for leaders, own reports otherwise.
 */
public class DailyTabActivity extends BaseTabActivity{

	@Override
	protected String getType() {
		return "1";
	}
}

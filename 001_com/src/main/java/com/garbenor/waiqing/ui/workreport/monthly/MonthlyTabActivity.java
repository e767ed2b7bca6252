package com.garbenor.waiqing.ui.workreport.monthly;

import com.garbenor.waiqing.ui.workreport.BaseTabActivity;

/**
 * The start screen of the monthly report: org view for leaders, own reports otherwise.
 */
public class MonthlyTabActivity extends BaseTabActivity{

	@Override
	protected String getType() {
		return "3";
	}
}

/*
 * Same month screen as its parent, with only the title string resource changed.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.waiqing.utils.DateFormatUtils;

public class CheckInRecordUserMonthRecordActivity extends CheckInRecordUserMonthDetailActivity{

	@Override
	public void updateTitle() {
		mTextViewTitle.setText(getString(R.string.daka_user_month_record_title,
				getIntent().getStringExtra("name")
				,DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000, DateFormatUtils.getYM())));
	}
}

package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.TimeUtils;

/**
 * The day range of a find panel's time filter: no day after today can be picked, either end
 * may stay open, and the result reads as the filter shows it.
 */
public class ChooseStartAndEndDateFindActivity extends ChooseStartAndEndDateActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxTime = XApplication.getFixSystemTime();
	}
	
	@Override
	protected boolean onCheckBuildFinishData() {
		return mStartTime != 0 || mEndTime != 0;
	}
	
	@Override
	protected void onBuildFinishData() {
		Intent data = new Intent();
		data.putExtra("result", new DataContext("time", mStartTime, mEndTime, 
				TimeUtils.getStartToEndTimeDesc(mStartTime, mEndTime)));
		Bundle b = getIntent().getExtras();
		if(b != null){
			data.putExtras(b);
		}
		setResult(RESULT_OK, data);
	}
}

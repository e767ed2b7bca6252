/*
 * Adds a tab for each of the function ids "35", "36" and "37" that filterFunction does not reject.
 * Each tab hosts WorkReportStatisticActivity with its id as both action and fun_id. The page
 * opened first is the one whose action matches the current function id.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.utils.WUtils;

public class WorkReportStatisticTabActivity extends TitleTabViewPagerActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab("35");
		addTab("36");
		addTab("37");
		// The page is set before initViewPager, and it is found by matching the current function
		// id against the tab intents' actions.
		getIntent().putExtra("page", indexOfIntentByAction(WUtils.getFunId(this)));
		initViewPager();
	}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}

	public void addTab(String funId){
		// A filtered function gets no tab, so page indexes follow only the tabs that were added.
		if(!WQApplication.filterFunction(funId)){
			Intent i = createIntent(funId);
			addTab(WorkReportUtils.getStatisticTitle(funId), i);
			i.putExtra("fun_id", funId);
		}
	}
	
	public Intent createIntent(String funId){
		Intent i = new Intent(this,WorkReportStatisticActivity.class);
		i.setAction(funId);
		return i;
	}
}

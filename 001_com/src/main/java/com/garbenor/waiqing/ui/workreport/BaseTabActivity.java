/*
 * Adds three tab buttons to the shared tab screen and routes their clicks: one opens the latest
 * comments list, one opens the fill form for the current function and one opens statistics. Child
 * content changes with the view type: type 3 shows mTabClass and any other type shows
 * WorkReportOrgActivity. The activity listens for unread-count changes from onCreate until
 * onDestroy and refreshes the unread badge on the comments button when the change is for its own
 * function id. Subclasses supply getType, which is passed to the comments list.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.PerspectiveTabActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

public abstract class BaseTabActivity extends PerspectiveTabActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tab buttons are added after the base creation, so mTabAdapter and mTextViewTitle are
		// expected to be ready by this point.
		addTabButtonView();
		
		mDispatchBackPressed = true;
		// Registered here and removed in onDestroy, so the activity does not keep receiving unread
		// events after it is destroyed.
		AndroidEventManager.getInstance().addEventListener(WQEventCode.Notify_Function_Unread_Changed, this);
		
        // The comments button is passed through updateUnreadUI with this function id before it is
        // added, so it starts with the current unread state.
        mTabAdapter.addItem(WUtils.updateUnreadUI(new TabButtonAdapter.TabButtonInfo(getString(R.string.latest_comments),R.drawable.tab_btn_chat), getFunctionId()));
		// This label joins the write text with the current title, and the click handler rebuilds
		// it the same way to recognise the button.
		mTabAdapter.addItem(getString(R.string.write) + mTextViewTitle.getText(), R.drawable.tab_btn_plus);
		mTabAdapter.addItem(new TabButtonAdapter.TabButtonInfo(WorkReportUtils.getStatisticTitle(this), R.drawable.tab_btn_visit));
		
	}
	
	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo bi) {
		super.onTabButtonClicked(bi);
		// Buttons are matched by comparing the id with the label strings used when they were
		// added, so a label change must be made in both places.
		if(bi.getId().equals(WorkReportUtils.getStatisticTitle(this))){
			Bundle b = new Bundle();
			if(getIntent().getExtras()!=null){
				// All extras of this activity's intent are forwarded, so the statistics screen
				// gets the same parameters.
				b.putAll(getIntent().getExtras());
			}
			SystemUtils.launchActivity(this, WorkReportStatisticTabActivity.class, b);
		}else if(bi.getId().equals(getString(R.string.latest_comments))){
			SystemUtils.launchIDActivity(this, NewMessageActivity.class, getType());
		}else if(bi.getId().equals(getString(R.string.write) + mTextViewTitle.getText())){
			Class<?> fillClass = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFillActivityClass();
			// If the function has no fill activity configured, the click does nothing.
			if(fillClass!=null){
				SystemUtils.launchActivity(this, fillClass);
			}
		}
	}
	
	@Override
	public void handleViewType(int view_type) {
		if(checkViewType(view_type)){
			setViewType(view_type);
			if(view_type == 3){
				Intent i = new Intent(this, mTabClass);
				setChildTab(i);
				}else{
					Intent i = new Intent(this, WorkReportOrgActivity.class);
					setChildTab(i);
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AndroidEventManager.getInstance().removeEventListener(WQEventCode.Notify_Function_Unread_Changed, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == WQEventCode.Notify_Function_Unread_Changed){
			String fid = (String)event.getParamAtIndex(0);
			if(getFunctionId().equals(fid)){
				// The event's first parameter is the function id; only a match with this screen's
				// function refreshes the comments badge.
				WUtils.updateUnreadUI(mTabAdapter, getString(R.string.latest_comments), fid);
			}
		}
	}
	
	protected abstract String getType();

}

/*
 * Task tab screen. Each child tab gets a comments button plugin that opens TaskCommentActivity,
 * and tab button clicks go to the current child's plugins. requestGetAuth shows a progress dialog
 * and asks for HTTP_GetOpauth for the function id. On success, the plan type goes to
 * handleViewType and then initUI builds the screen.
 */
package com.garbenor.waiqing.ui.task;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.PerspectiveTab2Activity;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.comment.CommentsTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonActivityPluginListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;

public class TaskTabActivity extends PerspectiveTab2Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabButtonView();
	}
	
	@Override
	protected void setChildTab(Intent i) {
		super.setChildTab(i);
		// the list's latest comments button, on this screen's bar
		((BaseActivity)getCurrentActivity()).registerPlugin(new CommentsTabButtonActivityPlugin(mTabAdapter)
				.setCommentActivityClass(TaskCommentActivity.class));
	}
	
	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo bi) {
		// Clicks are dispatched to plugins on the current child activity, such as the comments
		// plugin registered in setChildTab.
		TabButtonActivityPluginListener.notifyTabButtonClickActivityPlugin((BaseActivity)getCurrentActivity(), mTabAdapter, bi);
	}
	
	@Override
	protected void onInitTab(boolean bLeaderPerspective) {
		super.onInitTab(bLeaderPerspective);
			// The title is task_all whatever bLeaderPerspective is.
			mTextViewTitle.setText(R.string.task_all);
	}
	
	@Override
	protected void requestGetAuth() {
		showXProgressDialog();
		AndroidEventManager.getInstance().pushEventEx(
				WQEventCode.HTTP_GetOpauth, this, new Object[]{getFunctionId()});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The parent sees every event first; only opauth results end the refresh here, and on
		// failure the refresh ends without building the UI.
		if(event.getEventCode() == WQEventCode.HTTP_GetOpauth){
			onRefreshEventEnd(event);
			if(event.isSuccess()){
				Auth a = event.findReturnParam(Auth.class);
				int view_type = a.mPlanType;
				// The view type must be applied before initUI so the tabs are built for it.
				handleViewType(view_type);
				initUI();
			}
		}
	}
}

/*
 * Binds the report, send-message and phone buttons of a task view and handles their clicks.
 * updateUI caches a view holder in the view's tag and puts the current task on each button.
 * onClick reads that task back to start the report screen, a chat, or the contact dialog.
 */
package com.garbenor.waiqing.ui.task;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TaskOperatorActivityPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener{

	public void updateUI(Task task,View viewAssignMe){
		// The holder lives in the view's tag, so view injection and the click listeners are set up
		// only the first time a view is seen.
		ViewHolder holder = (ViewHolder) viewAssignMe.getTag();
		if(holder == null){
			holder = new ViewHolder();
			FinalActivity.initInjectedView(holder, viewAssignMe);
			viewAssignMe.setTag(holder);
			holder.mViewReport.setOnClickListener(this);
			holder.mViewSendMsg.setOnClickListener(this);
			holder.mViewCallPhone.setOnClickListener(this);
		}
		// The report button is hidden once the task already has a report.
		if(task.hasReport()){
			holder.mViewReport.setVisibility(View.GONE);
		}else{
			holder. mViewReport.setVisibility(View.VISIBLE);
		}
		// Tags are set on every call, so a reused view acts on the task it was last bound to.
		holder.mViewReport.setTag(task);
		holder.mViewSendMsg.setTag(task);
		holder.mViewCallPhone.setTag(task);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewReport){
			Task task = (Task) v.getTag();
			TaskUtils.launchTaskReportFillActivity(mActivity, task, null);
		}else if(v.getId() == R.id.viewSendMsg){
			Task task = (Task) v.getTag();
			// The chat is opened with the task's uid and uname.
			ActivityType.launchChatActivity(mActivity, 1, task.uid, task.uname);
		}else if(v.getId() == R.id.viewPhone){
			Task task = (Task) v.getTag();
			WUtils.showClickContactDialog(mActivity, task.uid, task.phone);
		}
	}
	
	/**
	 * Fields are filled by FinalActivity.initInjectedView from the view ids named in each
	 * annotation.
	 */
	private static class ViewHolder{
		@ViewInject(idString="viewReport")
		View mViewReport;
		@ViewInject(idString="viewSendMsg")
		View mViewSendMsg;
		@ViewInject(idString="viewPhone")
		View mViewCallPhone;
	}

}

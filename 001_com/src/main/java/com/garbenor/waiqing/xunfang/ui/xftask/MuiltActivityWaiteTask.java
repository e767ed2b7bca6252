/*
 * The tab host for the pending-task screens; it keeps each tab's badge in step with the task
 * counts. onCreate shows a progress dialog and pushes the unread-count event. When that event
 * ends, onEventRunEnd builds the tabs once and, on success, updateTitle fills the badges. When a
 * fill-report or report-check event succeeds, the count is pushed again, so the badges update
 * after the user acts. addTabWidget fills mMapIdToUnreadTextView, which maps each tab's text to
 * its badge view. updateTitle reads that map back.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.ui.task.TaskEventCode;
import com.garbenor.waiqing.ui.task.TaskFunctionConfiguration;
import com.garbenor.waiqing.ui.task.TaskURL;
import com.garbenor.waiqing.ui.task.TaskUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class MuiltActivityWaiteTask extends CommonTabViewPagerActivityGroup {
	
	/**
	 * Keyed by the text passed to addTabWidget. updateTitle looks entries up by the resolved
	 * string of the same resource, so both must be the same string.
	 */
	private HashMap<String, TextView> mMapIdToUnreadTextView = new HashMap<String, TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidEventManager.getInstance().addEventListener(TaskEventCode.JQ_TaskUnreadNumber, this);
		showXProgressDialog();
		// Pushed after the listener is registered, so this class receives the end of this first
		// request.
		AndroidEventManager.getInstance().pushEvent(TaskEventCode.JQ_TaskUnreadNumber);
		AndroidEventManager.getInstance().addEventListener(TaskURL.Task_FillReport, this);
		AndroidEventManager.getInstance().addEventListener("/mission/report/check", this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same three listeners registered in onCreate.
		AndroidEventManager.getInstance().removeEventListener(TaskEventCode.JQ_TaskUnreadNumber, this);
		AndroidEventManager.getInstance().removeEventListener(TaskURL.Task_FillReport, this);
		AndroidEventManager.getInstance().removeEventListener("/mission/report/check", this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.xunfang_task_waite;
	}
	
	protected void updateTitle(){
		TextView textview = getTitleTextView(R.string.xunfang_task_waitehandle);
		if(textview != null){
			textview.setText(R.string.xunfang_task_waitehandle);
			TextView tvNum = mMapIdToUnreadTextView.get(WUtils.getString(R.string.xunfang_task_waitehandle));
			// A badge is shown only for a count above zero. For example, a process count of 3
			// shows "3", and a count of 0 hides the badge.
			if(tvNum != null && TaskFunctionConfiguration.getNumberOfProcess() > 0){
				tvNum.setVisibility(View.VISIBLE);
				tvNum.setText(TaskFunctionConfiguration.getNumberOfProcess() + "");
			}else{
				tvNum.setVisibility(View.GONE);
			}
		}
		
		textview = getTitleTextView(R.string.xunfang_task_waitecheck);
		if(textview != null){
			textview.setText(R.string.xunfang_task_waitecheck);
			TextView tvNum = mMapIdToUnreadTextView.get(WUtils.getString(R.string.xunfang_task_waitecheck));
			if(tvNum != null && TaskFunctionConfiguration.getNumberOfCheck() > 0){
				tvNum.setVisibility(View.VISIBLE);
				tvNum.setText(TaskFunctionConfiguration.getNumberOfCheck() + "");
			}else{
				tvNum.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == TaskEventCode.JQ_TaskUnreadNumber){
			dismissXProgressDialog();
			// Tabs are added only on the first result; later pushes of the count only update the
			// badges. The tabs are built even if the event failed, so the screen is not left
			// empty.
			if(getPageCount() <= 0){
				// The check tab is added when following is allowed or there are items to check.
				// Otherwise only the handle tab is shown.
				if(TaskUtils.isCanFollow() || TaskFunctionConfiguration.getNumberOfCheck() > 0){
					addTab(R.string.xunfang_task_waitehandle, WaiteHandleActivity.class);
					addTab(R.string.xunfang_task_waitecheck, WaiteCheckActivity.class);
				}else{
					addTab(R.string.xunfang_task_waitehandle, WaiteHandleActivity.class);
				}
				initViewPager();
			}
			if(event.isSuccess()){
				updateTitle();
			}
		}else if(event.isEventCode(TaskURL.Task_FillReport) || event.isEventCode("/mission/report/check")){
			if(event.isSuccess()){
				// A submitted or checked report changes the counts, so they are fetched again.
				AndroidEventManager.getInstance().pushEvent(TaskEventCode.JQ_TaskUnreadNumber);
			}
		}
	}
	
	@Override
	public void addTabWidget(String text) {
		super.addTabWidget(text);
		// The tab just added by super is taken to be the tab widget's last child; its tvNum view
		// becomes that tab's badge.
		View view = mTabWidget.getChildAt(mTabWidget.getChildCount()-1);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
		mMapIdToUnreadTextView.put(text, tvNum);
	}
	
}

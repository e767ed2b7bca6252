/*
 * Shows the task list through the shared list screen, which loads it with the Task_List event and
 * displays each TaskEx with XFTaskAdapter. onCreate wires up voice playback and registers the
 * runner that serves the load event. It also listens for the report check and report fill events,
 * and refreshes the list each time one of them ends.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskAdapter;

import java.util.HashMap;

public class TaskActivity extends ListItemActivity<TaskEx>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new SimplePlayVoiceActivityPlugin());
		// The code registered here must be the one onGetLoadEventCode returns, or the list load
		// would find no runner.
		mEventManager.registerEventRunner(TaskURL.Task_List, new SimpleGetListRunner<TaskEx>(TaskURL.Task_List, TaskEx.class));
		getRefreshView().setBackgroundColor(getResources().getColor(R.color.bg_gray));
		
		// Listening must be set up for each event before its handler can refresh the list once a
		// report is checked or filled in.
		addAndManageEventListener("/mission/report/check");
		addAndManageEventListener(TaskURL.Task_FillReport);
		registerActivityEventHandler("/mission/report/check", new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				startRefresh();
			}
		});
		registerActivityEventHandler(TaskURL.Task_FillReport, new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				startRefresh();
			}
		});
	}

    
	@Override
	protected String onBuildNoResultText() {
		return getString(R.string.no_result_prefix) + WUtils.getString(R.string.task_name);
	}
	
	@Override
	public String onGetLoadEventCode() {
		return TaskURL.Task_List;
	}
	
	@Override
	protected String getAddAdapterText() {
		return null;
	}
	
	@Override
	protected SetBaseAdapter<TaskEx> onCreateSetAdapter() {
		return new XFTaskAdapter();
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> mapValues) {
		// Adds view_sub_lead=1 after the base values, so this flag is sent with every list request
		// and overrides any base value of the same name.
		super.onBuildHttpValues(mapValues);
		mapValues.put("view_sub_lead", "1");
	}
}

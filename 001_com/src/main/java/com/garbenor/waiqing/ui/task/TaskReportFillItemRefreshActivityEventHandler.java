/*
 * On a report-fill event, keyed on the task_id HTTP value, sets the matching task's status to 3
 * and redraws the list.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.ItemRefreshActivityEventHandler;

public class TaskReportFillItemRefreshActivityEventHandler extends ItemRefreshActivityEventHandler<Task>{

	public TaskReportFillItemRefreshActivityEventHandler(SetBaseAdapter<Task> adapter) {
		super(adapter);
		setIdHttpKey("task_id");
	}

	@Override
	protected void onRefresh(Task item, Event event) {
		// The status changes only in memory; the list is redrawn without a reload.
		item.status = 3;
		mAdapter.notifyDataSetChanged();
	}

}

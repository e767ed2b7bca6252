package com.garbenor.waiqing.ui.task;

import com.garbenor.waiqing.WQEventCode;

/**
 * Event codes of the task function.
 */
public class TaskEventCode extends WQEventCode{

	/**
	 * Loads the counts of tasks to handle and to check (TaskFunctionConfiguration keeps them).
	 */
	public static final int JQ_TaskUnreadNumber					= 1500;
}

/*
 * Server paths for task requests, also used as event codes, for example Task_FillReport in
 * TaskReportFillActivity.
 */
package com.garbenor.waiqing.ui.task;

public class TaskURL {

	/**
	 * The first four are not final and can be reassigned at runtime; the rest are constants.
	 */
	public static String Task_List = "/hold/task/list";
	public static String Task_Detail = "/hold/task/det";
	public static String Task_FillReport = "/hold/task/addsummarize";
	public static String Task_Fill = "/hold/task/add";
	public static final String Task_Notify = "/hold/task/notice";
	public static final String Task_ReportList = "/hold/task/finishlist";
	public static final String Task_Delete = "/hold/task/del";
	public static final String Task_NewComment = "/hold/task/newreply";
	public static final String Task_CommentList = "/hold/task/commlist";
	public static final String Task_AddComment = "/hold/task/addsummacomm";
	public static final String Task_DeleteComment = "/hold/task/delsummacomm";
}

/*
 * Holds the request paths for the task endpoints; TaskDetail also serves as the event code that
 * registers its runner and matches its result.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

public class XFTaskUrl {

	/**
	 * 任务数量
	 */
	public static final String TaskNumber = "/mission/index/num";
	
	/**
	 * 任务列表
	 */
	public static final String TaskList = "/mission/index/unlist";
	
	/**
	 * 任务详细
	 */
	public static final String TaskDetail = "/mission/index/detail";
	
	/**
	 * 任务审核
	 */
	public static final String TaskCheck = "/mission/report/check";
	
}

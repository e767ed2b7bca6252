/*
 * Report record built on Content that adds a count, remark, status, task id, report and check
 * timestamps, and the reporting and checking users, which are parsed as BaseUser.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.model.BaseUser;

public class CollectReport extends Content{

	private static final long serialVersionUID = 1L;
	
	public CollectReport(String id) {
		super(id);
	}
	
	public int times;
	public String remark;
	public String status;
	public long create_time;//汇报时间
	public long check_time;//审核时间
	public String task_id;
	@JsonAnnotation(listItem=BaseUser.class)
	public BaseUser report_user;
	@JsonAnnotation(listItem=BaseUser.class)
	public BaseUser check_user;
}

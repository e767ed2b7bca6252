package com.garbenor.waiqing.ui.task;

import com.garbenor.core.module.AppBaseListener;

/**
 * 用于中断外勤任务发布时添加各个选项。用处即当前activity实际可进行其他处理，也可自行添加任务选项
 * @see TaskFillActivity
 *
 */
public interface TaskFillInterruptAddFieldsItemPlugin extends AppBaseListener{
	
	/**
	 * 中断在TaskFillActivity的onAddFieldsItem中自动添加的任务选项
	 * 
	 * @param activity 任务发布页面本身，可进行其他处理，也可自行添加任务选项
	 * @param itemId 当前需中断添加的选项id
	 */
	boolean interruptAddFieldsItem(TaskFillActivity activity,String itemId);
}

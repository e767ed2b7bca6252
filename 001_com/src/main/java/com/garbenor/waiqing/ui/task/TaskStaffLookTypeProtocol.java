package com.garbenor.waiqing.ui.task;

import com.garbenor.waiqing.ui.a.filteritem.LookTypeStaffActivityProtocol;

/**
 * A task look range that picks people; its title tells which people (assigner or worker).
 */
public interface TaskStaffLookTypeProtocol extends LookTypeStaffActivityProtocol{
	public String getTitle();
}

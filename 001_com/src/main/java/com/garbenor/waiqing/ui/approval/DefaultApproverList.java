/*
 * Identified object carrying a list of default approver contexts; the constructor does not set the
 * list, so it stays null until assigned.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;

import java.util.List;

public class DefaultApproverList extends IDObject{
	
	private static final long serialVersionUID = 1L;

	public DefaultApproverList(String id) {
		super(id);
	}

	public List<DataContext> mApprovers;
}

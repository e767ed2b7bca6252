package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

/**
 * An app manager that reorders the groups of setting keys (one group per ManageReportSetPlugin).
 */
public interface ManageReportSetSortPlugin extends AppBaseListener{
	public void onSortManageReportSet(List<List<String>> keyGroups);
}

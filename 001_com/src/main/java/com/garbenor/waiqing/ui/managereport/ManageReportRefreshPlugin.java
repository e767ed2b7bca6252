package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

/**
 * An app manager whose successful event (its code) makes the manage report page refresh.
 */
public interface ManageReportRefreshPlugin extends AppBaseListener{
	public String getRefreshManageReportEventCode();
}

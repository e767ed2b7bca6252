package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

/**
 * An app manager that adds its items to the manage report settings (registerSetItem).
 */
public interface ManageReportSetPlugin extends AppBaseListener{
	public void onAddSetItem(ManageReportSetActivity activity);
}

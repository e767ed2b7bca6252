package com.garbenor.waiqing.settings;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds its function's switches to the new-message settings.
 */
public interface FunctionMessageNotifyUIPlugin extends AppBaseListener{
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder b);
}

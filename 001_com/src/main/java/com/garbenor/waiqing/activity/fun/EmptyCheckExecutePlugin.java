package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Runs the screen's required-field check again.
 */
public interface EmptyCheckExecutePlugin extends ActivityBasePlugin{
	public void requestCheckEmptyData();
}

package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Returns true while its data is missing, which keeps the submit buttons disabled.
 */
public interface EmptyCheckDataPlugin extends ActivityBasePlugin{
	public boolean onCheckDataEmpty();
}

package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

/**
 * Told when a BaseActivity has resumed.
 */
public interface ActivityResumeListener extends AppBaseListener {
	public void onActivityResume(BaseActivity activity);
}

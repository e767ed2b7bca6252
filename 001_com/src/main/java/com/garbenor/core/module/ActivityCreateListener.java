package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

/**
 * Told when a BaseActivity has been created.
 */
public interface ActivityCreateListener extends AppBaseListener {
	public void onActivityCreate(BaseActivity activity);
}

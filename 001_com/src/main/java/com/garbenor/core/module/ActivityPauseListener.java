package com.garbenor.core.module;

import com.garbenor.core.BaseActivity;

/**
 * Told when a BaseActivity has paused.
 */
public interface ActivityPauseListener extends AppBaseListener {
	public void onActivityPause(BaseActivity activity);
}

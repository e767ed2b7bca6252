package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Gives a fill screen its own DraftHandler; null leaves the function's default.
 */
public interface DraftHandlerCreateActivityPlugin extends ActivityBasePlugin{
	public DraftHandler onCreateDraftHandler();
}

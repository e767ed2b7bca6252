package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.BaseActivity;

/**
 * Makes the tab row of a SimpleTabActivity; null keeps the plain SimpleTabAdapter.
 */
public interface TabAdapterCreator{
	public SimpleTabAdapter onCreateTabAdapter(BaseActivity activity);
}

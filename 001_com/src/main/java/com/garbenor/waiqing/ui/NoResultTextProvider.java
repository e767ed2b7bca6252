package com.garbenor.waiqing.ui;

import com.garbenor.core.BaseActivity;

/**
 * The text a list shows when it has no rows.
 */
public interface NoResultTextProvider{
	public CharSequence onBuildNoResultText(BaseActivity activity);
}

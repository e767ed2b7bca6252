package com.garbenor.waiqing.ui.a.pulltorefresh;

/**
 * A list screen with tabs that filter its rows.
 */
public interface TabActivityInterface{
	public Tab getCurrentTab();
}

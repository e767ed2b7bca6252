package com.garbenor.waiqing.ui.offline;

/**
 * Handed to a custom download row, which asks through it for its row to be redrawn.
 */
public abstract class OfflineActivityCallback{
	public abstract void requestUpdateUI(String url);
}

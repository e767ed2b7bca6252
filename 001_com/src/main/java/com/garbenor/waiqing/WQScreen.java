package com.garbenor.waiqing;

/**
 * Marks of the app's screens.
 */
public class WQScreen {
	
	/**
	 * A screen that keeps its own title while it works offline.
	 */
	public static interface OfflineKeepTitle{
	}
}

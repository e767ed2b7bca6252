package com.garbenor.im;

/**
 * A manager that keeps some messages out of the chat list (they are still received and stored).
 */
public interface MessageFilterPlugin {
	
	public boolean isFilterMessage(XMessage xm);
}

package com.garbenor.waiqing.adapter;

/**
 * A view provider whose rows stay pinned at the top of the list while their section scrolls.
 */
public interface InfoItemSticky{
	public boolean isSticky();
}

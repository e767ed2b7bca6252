package com.garbenor.waiqing.adapter;

/**
 * Sets up an InfoItemAdapter before items are added to it.
 */
public interface InfoItemAdapterUpdater{
	public void onUpdateInfoItemAdapter(InfoItemAdapter adapter);
}

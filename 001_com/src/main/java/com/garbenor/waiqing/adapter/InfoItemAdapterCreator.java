package com.garbenor.waiqing.adapter;

/**
 * Makes the InfoItemAdapter that a part of a screen builds its items into.
 */
public interface InfoItemAdapterCreator{
	public InfoItemAdapter onCreateInfoItemAdapter();
}

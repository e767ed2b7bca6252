package com.garbenor.waiqing.adapter;

/**
 * An adapter whose InfoItems can be found by id or name and redrawn one at a time.
 */
public interface InfoItemFinder{
	public InfoItemAdapter.InfoItem findInfoItem(String key);
	public InfoItemAdapter.InfoItem findInfoItemByName(String name);
	public boolean notifyItemChanged(InfoItemAdapter.InfoItem ii);
	public void removeItem(InfoItemAdapter.InfoItem ii);
	public void setEnable(boolean enable);
}

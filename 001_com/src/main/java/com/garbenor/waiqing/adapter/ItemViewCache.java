/*
 * Keeps a one-to-one map between views and items, backed by a DualHashBidiMap, so either side can
 * be looked up from the other.
 */
package com.garbenor.waiqing.adapter;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * View and Item are type parameters here, not Android classes.
 */
public class ItemViewCache<View,Item> {
	
	private DualHashBidiMap<View, Item> mMapViewToItem = new DualHashBidiMap<View, Item>();
	
	public void update(View view,Item item){
		// Removing the item's earlier view first means the item ends up mapped to exactly one
		// view, and put also replaces whatever item this view had.
		mMapViewToItem.removeValue(item);
		mMapViewToItem.put(view, item);
	}
	
	public void removeView(View view){
		mMapViewToItem.remove(view);
	}
	
	public View getView(Item item){
		return mMapViewToItem.getKey(item);
	}
	
	public Item getItem(View view){
		return mMapViewToItem.get(view);
	}
}

package com.garbenor.waiqing.adapter.wrapper;

/**
 * Reorders rows by dragging; the wrapped adapter swaps its items.
 */
public class SortableAdapterWrapper{
	
	/**
	 * An adapter whose items can change places.
	 */
	public interface Swapable{
		public void swapItem(int pos1,int pos2);
	}
}

/*
 * Hides a SetBaseAdapter's rows by reporting a count of 0, and notifies observers only when the
 * state actually changes.
 */
package com.garbenor.adapter;

/**
 * A SetBaseAdapter that shows no rows while hidden.
 */
public abstract class HideableSetAdapter<T> extends SetBaseAdapter<T> implements Hideable{

	private boolean mIsShow = true;
	
	@Override
	public void setIsShow(boolean bShow) {
		if(mIsShow != bShow){
			mIsShow = bShow;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
	
	@Override
	public int getCount() {
		return mIsShow ? super.getCount() : 0;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		// Casts the base's item to T without a check.
		return (T)super.getItem(position);
	}
}

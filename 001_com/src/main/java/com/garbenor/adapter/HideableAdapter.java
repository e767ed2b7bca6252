/*
 * Base for a one-row section that can be hidden. getCount gives 1 while shown and 0 while hidden,
 * and subclasses supply the row's view.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

/**
 * One row, shown while isShow is true.
 */
public abstract class HideableAdapter extends BaseAdapter implements Hideable{

	private boolean mIsShow = true;
	
	@Override
	public void setIsShow(boolean bShow) {
		// Observers are told only on an actual change.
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
		return mIsShow ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

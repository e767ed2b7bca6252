/*
 * Hides the wrapped rows by reporting a count of 0. setIsShow only notifies the list when the
 * state really changes, so repeated calls with the same value cause no redraw.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.Hideable;

/**
 * Shows or hides all rows of the wrapped adapter at once.
 */
public class HideableAdapterWrapper extends AdapterWrapper implements Hideable{
	
	private boolean mIsShow = true;
	
	public HideableAdapterWrapper(ListAdapter wrapped){
		super(wrapped);
	}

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
}

/*
 * Shifts every wrapped position up by one to make room for a top row at position 0. The top row
 * has its own view type and is never clickable. With no wrapped rows the count is 0, so the top
 * row appears only while there is something under it.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

/**
 * Puts a top row (a title, a line) above the wrapped rows, only while there are rows.
 */
public abstract class AutoTopAdapterWrapper extends AdapterWrapper{
	
	public AutoTopAdapterWrapper(ListAdapter wrapped){
		super(wrapped);
	}
	
	public abstract View getTopView(View convertView,ViewGroup parent);
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// Three wrapped rows give a count of 4; zero rows give 0, not 1.
		return count > 0 ? count + 1 : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return position == 0 ? null : super.getItem(position - 1);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With two wrapped types (0 and 1) the top row gets type 2, the extra type that
		// getViewTypeCount adds.
		return position == 0 ? super.getViewTypeCount() : super.getItemViewType(position - 1);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return position == 0 ? false : super.isEnabled(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return position == 0 ? getTopView(convertView, parent) : super.getView(position - 1, convertView, parent);
	}
}

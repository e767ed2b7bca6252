/*
 * A hideable single gap row. Its view is a plain View of the given height in the chosen color, and
 * the row is never enabled, so it can't be clicked.
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * One empty row of a fixed height, used as a gap between sections.
 */
public class BlankAdapter extends HideableAdapter{

	private int mHeight;
	private int mBackgroundColor;
	
	public BlankAdapter(int height){
		mHeight = height;
	}
	
	public BlankAdapter setBackgroundColor(int color){
		mBackgroundColor = color;
		notifyDataSetChanged();
		return this;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// A new view gets full width and the height; a recycled view keeps its params, while
			// setMinimumHeight below still applies the current height.
			convertView = new View(parent.getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		}
		convertView.setMinimumHeight(mHeight);
		// The color starts at 0, which is fully transparent, until setBackgroundColor is called.
		convertView.setBackgroundColor(mBackgroundColor);
		return convertView;
	}
}

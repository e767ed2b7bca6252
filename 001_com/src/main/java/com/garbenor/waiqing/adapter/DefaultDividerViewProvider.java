/*
 * Supplies blank divider rows of a fixed height to InfoItemAdapter by delegating every view
 * request to a BlankAdapter built with that height.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.BlankAdapter;

public class DefaultDividerViewProvider implements InfoItemAdapter.FillItemViewProvider{
	
	int mHeight;
	BlankAdapter mBlankAdapter;
	int mBackgroundColor;
	
	public DefaultDividerViewProvider(int height){
		mHeight = height;
		mBlankAdapter = new BlankAdapter(height);
	}
	
	public DefaultDividerViewProvider setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
		mBlankAdapter.setBackgroundColor(backgroundColor);
		return this;
	}

	@Override
	public View getView(int index, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
		return mBlankAdapter.getView(index, convertView, parent);
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal when o is an instance of this class with the same height; background color is not
		// compared, and null compares false.
		return (o != null && this.getClass().isInstance(o)) ? 
				this.mHeight == ((DefaultDividerViewProvider)o).mHeight : o==this;
	}

}

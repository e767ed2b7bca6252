/*
 * Row provider that takes the view from DefaultDividerViewProvider, built with 0 as its argument,
 * and sets it to GONE so the row is not shown.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.adapter.DefaultDividerViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class EmptyViewProvider extends DefaultDividerViewProvider{
	
	public EmptyViewProvider() {
		super(0);
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		View v = super.getView(position, item, convertView, parent, adapter);
		v.setVisibility(View.GONE);
		return v;
	}
	
}

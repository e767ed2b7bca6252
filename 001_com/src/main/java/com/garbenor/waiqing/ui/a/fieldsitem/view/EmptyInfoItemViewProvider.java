/*
 * Supplies a bare empty View for an InfoItemAdapter row, reusing the recycled view when one is
 * given. isBlank reports mIsBlank, which nothing in this class changes from false.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class EmptyInfoItemViewProvider implements InfoItemAdapter.FillItemViewProvider,InfoItemAdapter.BlankChecker{

	private boolean mIsBlank = false;
	
	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItemAdapter.InfoItem ii, int position) {
		return mIsBlank;
	}
	
	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = new View(parent.getContext());
		}
		return convertView;
	}

}

/*
 * Wraps a row provider in a FrameLayout and hides the wrapped view whenever the item's mInfo text
 * is empty. The frame itself is still returned. isBlank applies the same emptiness test, and
 * hasSpacing always answers false.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class InfoEmptyHideViewProviderWrapper extends ViewProviderWrapper implements InfoItemAdapter.BlankChecker,InfoItemAdapter.SpacingChecker{

	public InfoEmptyHideViewProviderWrapper(InfoItemAdapter.FillItemViewProvider provider) {
		super(provider);
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = new FrameLayout(parent.getContext());
		}
		FrameLayout fl = (FrameLayout)convertView;
		View v;
		// An empty frame means a new convert view, so the wrapped view is built and added once.
		// After that, the frame's existing child is passed back for rebinding.
		if(fl.getChildCount() <= 0){
			v = super.getView(position, item, null, fl, adapter);
			fl.addView(v);
		}else{
			v = super.getView(position, item, fl.getChildAt(0), fl, adapter);
		}
		if(TextUtils.isEmpty(item.mInfo)){
			v.setVisibility(View.GONE);
		}else{
			v.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adpater, InfoItemAdapter.InfoItem ii, int position) {
		return TextUtils.isEmpty(ii.mInfo);
	}

	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItemAdapter.InfoItem ii, int position) {
		return false;
	}
}

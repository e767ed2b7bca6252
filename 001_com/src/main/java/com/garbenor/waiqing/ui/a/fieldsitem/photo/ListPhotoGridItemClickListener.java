/*
 * Handles a tap on a photo grid by unwrapping the grid's adapter down to its innermost string
 * adapter. It then hands the tapped path and a copy of every path to ListPhotoItemClickLauncher.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;

import java.util.ArrayList;

public class ListPhotoGridItemClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	@SuppressWarnings("unchecked")
	@Override
	public void onGridItemClicked(GridAdapterWrapper gridWrapper, View view,
			int location) {
		ListAdapter adapter = gridWrapper.getWrappedAdapter();
		while(adapter instanceof AdapterWrapper){
			adapter = ((AdapterWrapper)adapter).getWrappedAdapter();
		}
		// The view's context is cast straight to Activity, so this listener needs the grid to be
		// shown inside an Activity.
		SetBaseAdapter<String> sba = (SetBaseAdapter<String>) adapter;
		ListPhotoItemClickLauncher launcher = new ListPhotoItemClickLauncher();
		launcher.launch((Activity) view.getContext(), (String) sba.getItem(location), new ArrayList<String>(sba.getAllItem()));
	}

}

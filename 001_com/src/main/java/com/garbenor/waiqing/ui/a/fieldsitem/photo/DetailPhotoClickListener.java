/*
 * Opens the photo viewer on a tapped grid photo, passing the tapped path and a copy of every path
 * in the adapter.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;

public class DetailPhotoClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	@SuppressWarnings("unchecked")
	@Override
	public void onGridItemClicked(GridAdapterWrapper gridWrapper, View view,
			int location) {
		ListAdapter adapter = gridWrapper.getWrappedAdapter();
		// Peels off nested AdapterWrapper layers until it reaches the innermost adapter, which is
		// cast to a SetBaseAdapter of photo path strings.
		while(adapter instanceof AdapterWrapper){
			adapter = ((AdapterWrapper)adapter).getWrappedAdapter();
		}
		launchLookPhotosActivity((SetBaseAdapter<String>) adapter, view, location);
	}
	
	public void launchLookPhotosActivity(SetBaseAdapter<String> adapter,View view,int location){
		if(adapter != null){
			Context context = view.getContext();
			// The viewer is launched only when the view's context is an Activity; otherwise the
			// tap does nothing.
			if(context instanceof Activity){
				String photo = (String) adapter.getItem(location);
				LookPhotosActivity.launch((Activity) context, photo, new ArrayList<String>(adapter.getAllItem()));
			}
		}
	}
}

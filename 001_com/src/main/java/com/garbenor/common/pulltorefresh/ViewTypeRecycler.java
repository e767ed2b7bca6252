package com.garbenor.common.pulltorefresh;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps views that went out of use, by view type, to be handed out again as convertView.
 */
public class ViewTypeRecycler {
	
	private SparseArray<List<View>> mMapTypeToViews = new SparseArray<List<View>>();
	
	/**
	 * A kept view of the type, or null.
	 */
	public View obtainView(int type){
		List<View> views = mMapTypeToViews.get(type);
		return views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
	}
	
	public void recycleView(int type,View v){
		if(v == null){
			return;
		}
		List<View> views = mMapTypeToViews.get(type);
		if(views == null){
			views = new ArrayList<View>();
			mMapTypeToViews.put(type, views);
		}
		if(!views.contains(v)){
			views.add(v);
		}
	}
	
	public void clear(){
		mMapTypeToViews.clear();
	}
}

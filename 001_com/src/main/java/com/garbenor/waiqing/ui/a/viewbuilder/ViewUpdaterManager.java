/*
 * Builds and rebinds an adapter row from an ordered list of updaters. getView creates the row only
 * when no recycled view is given, then updates it every time. Both steps store the position,
 * adapter, item and parent in fields that updaters read through the getters during their
 * callbacks, so those values only hold for the current pass. An optional ViewParentProvider
 * replaces the default vertical LinearLayout and the per-child layout params.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garbenor.waiqing.function.FunctionManager;

import java.util.List;

public class ViewUpdaterManager {
	
	private List<ViewUpdater> mViewUpdaters;
	private Object mItem;
	
	public ViewUpdaterManager setViewParentProvider(ViewParentProvider viewParentProvider) {
		mViewParentProvider = viewParentProvider;
		return this;
	}


	private int mPosition;
	private BaseAdapter mAdapter;
	private ViewGroup mViewParent;
	private ViewParentProvider mViewParentProvider;
	
	public ViewUpdaterManager(List<ViewUpdater> listViewUpdaters){
		mViewUpdaters = listViewUpdaters;
	}
	
	/**
	 * Appends to vps the updaters that each plugin registered for funId supplies, skipping plugins
	 * that return null.
	 */
	public static void callViewUpdaterPlugin(List<ViewUpdater> vps,String funId){
		for(ViewUpdaterPlugin vup : FunctionManager.getFunIdPlugins(funId, ViewUpdaterPlugin.class)){
			List<ViewUpdater> temp = vup.onCreateViewUpdaters(funId);
			if(temp != null){
				vps.addAll(temp);
			}
		}
	}
	
	public View getView(BaseAdapter adapter, int position,  
		    View convertView, ViewGroup parent){
		Object obj = adapter.getItem(position);
		if(convertView == null){
			convertView = createView(adapter, position, obj, parent);
		}
		updateView(adapter, position, obj, (ViewGroup)convertView);
		return convertView;
	}
	
	View createView(BaseAdapter adapter, int position,Object obj,ViewGroup parent){
		mPosition = position;
		mAdapter = adapter;
		mItem = obj;
		ViewGroup vg;
		if(mViewParentProvider == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			vg = ll;
		}else{
			vg = mViewParentProvider.onCreateViewGroup(parent);
		}
		mViewParent = vg;
		for(ViewUpdater vu : mViewUpdaters){
			LayoutParams lp;
			if(mViewParentProvider == null){
				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}else{
				lp = mViewParentProvider.onCreateLayoutParams(this, vu);
			}
			View v = vu.onCreateView(this);
			// A null view is skipped, and so is a view that already has a parent, such as one from
			// inflate, which has attached itself to mViewParent; neither is added a second time.
			if(v != null && v.getParent() == null){
				vg.addView(v, lp);
			}
		}
		return vg;
	}
	
	void updateView(BaseAdapter adapter, int position,Object obj, ViewGroup convertView) {
		mPosition = position;
		mAdapter = adapter;
		mItem = obj;
		mViewParent = convertView;
		int index = 0;
		// Children are matched to updaters by index, so the child order from createView must line
		// up with the updater list; getChildAt returns null past the last child.
		for(ViewUpdater vu : mViewUpdaters){
			vu.onUpdateView(this, mViewParent.getChildAt(index++));
		}
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public Object getItem(){
		return mItem;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}
	
	public ViewGroup getViewParent() {
		return mViewParent;
	}
	
	public Context getContext(){
		return mViewParent.getContext();
	}

	/**
	 * Inflates layoutId directly into the current parent and returns the single new child. Throws
	 * IllegalArgumentException if the layout added zero views or several, as a merge layout can.
	 */
	public View inflate(int layoutId) {
		int oldCount = mViewParent.getChildCount();
		LayoutInflater.from(mViewParent.getContext()).inflate(layoutId, mViewParent);
		if(mViewParent.getChildCount() - oldCount != 1){
			throw new IllegalArgumentException("暂不支持merge多个View");
		}
		return mViewParent.getChildAt(mViewParent.getChildCount() - 1);
	}

	public static interface ViewParentProvider{
		public ViewGroup.LayoutParams onCreateLayoutParams(ViewUpdaterManager manager,ViewUpdater vu);
		public ViewGroup onCreateViewGroup(ViewGroup parent);
	}
	
}

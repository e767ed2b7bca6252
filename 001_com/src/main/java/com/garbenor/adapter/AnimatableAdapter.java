package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.HashSet;

/**
 * Wraps an adapter and animates the row of an item added through notifyItemAdded the first time
 * that row is drawn.
 */
public abstract class AnimatableAdapter extends AdapterWrapper{
	
	private AbsListView mAbsListView;
	
	private HashSet<Object> mAddedItems = new HashSet<Object>();

	public AnimatableAdapter(BaseAdapter wrapped) {
		super(wrapped);
	}
	
	public void setAbsListView(AbsListView listView){
		mAbsListView = listView;
	}
	
	public AbsListView getAbsListView(){
		return mAbsListView;
	}
	
	/**
	 * Called after the item went into the wrapped adapter's list.
	 */
	public void notifyItemAdded(Object item){
		if(item != null){
			mAddedItems.add(item);
		}
		((BaseAdapter)getWrappedAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		Object item = getItem(position);
		if(item != null && mAddedItems.remove(item)){
			onAnimateAddedView(v, position);
		}
		return v;
	}
	
	protected abstract void onAnimateAddedView(View v,int position);
}

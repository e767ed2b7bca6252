/*
 * Base for the adapter decorators here: each call goes unchanged to the wrapped adapter, and
 * subclasses override the ones they remap. Registering an observer adds it to both this wrapper
 * and the wrapped adapter. Subclasses that relay wrapped changes through their own observer, such
 * as FilterAdapterWrapper, register callers with superRegisterDataSetObserver instead, so each
 * change is heard once and after remapping.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Passes every adapter call on to the wrapped adapter. An observer registered here hears both
 * this wrapper's own notifyDataSetChanged and the wrapped adapter's changes.
 */
public class AdapterWrapper extends BaseAdapter{

	private ListAdapter mWrapped;
	
	public AdapterWrapper(ListAdapter wrapped){
		mWrapped = wrapped;
	}
	
	public ListAdapter getWrappedAdapter(){
		return mWrapped;
	}

	@Override
	public int getCount() {
		return mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrapped.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mWrapped.getView(position, convertView, parent);
	}
	
	@Override
	public int getItemViewType(int position) {
		return mWrapped.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return mWrapped.areAllItemsEnabled();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return mWrapped.isEnabled(position);
	}
	
	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The observer also joins this adapter's own set, so this wrapper's own
		// notifyDataSetChanged reaches it.
		super.registerDataSetObserver(observer);
		mWrapped.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mWrapped.unregisterDataSetObserver(observer);
	}
	
	/**
	 * Registers with this wrapper only, not with the wrapped adapter.
	 */
	protected void superRegisterDataSetObserver(DataSetObserver observer){
		super.registerDataSetObserver(observer);
	}
	
	/**
	 * Counterpart of superRegisterDataSetObserver; it leaves the wrapped adapter's observers
	 * alone.
	 */
	protected void superUnregisterDataSetObserver(DataSetObserver observer){
		super.unregisterDataSetObserver(observer);
	}
}

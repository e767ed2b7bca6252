/*
 * Keeps a list of the wrapped positions that pass every filter and maps this adapter's positions
 * through it. notifyDataSetChanged always rebuilds that list before telling observers. Wrapped
 * changes reach it through mObserver, and adding or removing a filter refilters at once, so the
 * count and the positions stay in step.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the wrapped rows that no ItemFilter drops. The rows are filtered again on every
 * change of the wrapped adapter and on notifyDataSetChanged.
 */
public class FilterAdapterWrapper extends AdapterWrapper{
	
	public static interface ItemFilter{
		/**
		 * True drops the item.
		 */
		public boolean onFilter(Object item);
	}
	
	private List<ItemFilter> mItemFilters = new ArrayList<ItemFilter>();
	
	/**
	 * The index is this adapter's position and the value is the wrapped position. With wrapped
	 * items A, B, C and B dropped, the list holds 0, 2.
	 */
	private List<Integer> mPositions = new ArrayList<Integer>();
	
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
	
	public FilterAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
		wrapped.registerDataSetObserver(mObserver);
		// Filtering at construction makes getCount correct before any change arrives.
		filter();
	}
	
	public FilterAdapterWrapper addItemFilter(ItemFilter filter){
		mItemFilters.add(filter);
		notifyDataSetChanged();
		return this;
	}
	
	public void removeItemFilter(ItemFilter filter){
		mItemFilters.remove(filter);
		notifyDataSetChanged();
	}
	
	private void filter(){
		mPositions.clear();
		ListAdapter wrapped = getWrappedAdapter();
		final int count = wrapped.getCount();
		for(int index = 0;index < count;++index){
			Object item = wrapped.getItem(index);
			boolean drop = false;
			for(ItemFilter f : mItemFilters){
				// The first filter that drops an item ends its check; with no filters, every item
				// is kept.
				if(f.onFilter(item)){
					drop = true;
					break;
				}
			}
			if(!drop){
				mPositions.add(index);
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		filter();
		super.notifyDataSetChanged();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Wrapped changes come through mObserver, after the rows are filtered again.
		superRegisterDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		superUnregisterDataSetObserver(observer);
	}
	
	private int toWrapped(int position){
		return mPositions.get(position);
	}
	
	@Override
	public int getCount() {
		return mPositions.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing; the methods below assume a valid
		// position.
		return position >= 0 && position < mPositions.size() ? super.getItem(toWrapped(position)) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are this adapter's positions, not the wrapped ids, so they shift when filtering
		// moves rows.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(toWrapped(position));
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(toWrapped(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(toWrapped(position), convertView, parent);
	}
}

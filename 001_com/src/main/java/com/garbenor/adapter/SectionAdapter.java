/*
 * Each position is mapped by findSection to its section, its position inside that section and the
 * section's first view type, and the row methods then delegate with those values. A section's view
 * types are offset by the type counts of all earlier sections. For example, a first section with 2
 * types uses types 0 and 1, and a second section with 3 types uses 2 to 4. isItemViewTypeSticky
 * walks the same offsets to turn a global type back into a section's own. Hiding keeps the
 * sections but reports no rows.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the rows of several adapters one section after another. View types are numbered section
 * by section, so the section adapters keep their own types. A change in any section redraws the
 * whole list.
 */
public class SectionAdapter extends BaseAdapter implements Hideable,StickyHeader{
	
	/**
	 * Display order of the sections; it fixes both the position range and the view type offset of
	 * each section.
	 */
	private List<BaseAdapter> mSections = new ArrayList<BaseAdapter>();
	
	private boolean mIsShow = true;
	
	/**
	 * Registered on each section as it is added and unregistered when it is removed or cleared, so
	 * a section stops driving this adapter once it has left.
	 */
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
	
	public void addSection(BaseAdapter adapter){
		mSections.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}
	
	/**
	 * Inserting before other sections shifts the positions and type offsets of every later
	 * section; an index outside 0..size makes List.add throw.
	 */
	public void addSection(int index,BaseAdapter adapter){
		mSections.add(index, adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}
	
	public void removeSection(BaseAdapter adapter){
		// The observer is unregistered only when the adapter was in the list, so removing an
		// unknown adapter does nothing.
		if(mSections.remove(adapter)){
			adapter.unregisterDataSetObserver(mObserver);
			notifyDataSetChanged();
		}
	}
	
	public void clearSections(){
		for(BaseAdapter adapter : mSections){
			adapter.unregisterDataSetObserver(mObserver);
		}
		mSections.clear();
		notifyDataSetChanged();
	}
	
	public List<BaseAdapter> getAllSectionAdapter(){
		// A read-only view that still reflects later adds and removes.
		return Collections.unmodifiableList(mSections);
	}
	
	@Override
	public void setIsShow(boolean bShow) {
		// Notifies only when the state really changes.
		if(mIsShow != bShow){
			mIsShow = bShow;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}

	@Override
	public int getCount() {
		// While hidden there are no rows, but getViewTypeCount still sums the section types, so
		// the type count does not change with visibility.
		if(!mIsShow){
			return 0;
		}
		int count = 0;
		for(BaseAdapter adapter : mSections){
			count += adapter.getCount();
		}
		return count;
	}
	
	/**
	 * The section holding position; out[0] gets the position inside it and out[1] the first view
	 * type of the section. Null past the end.
	 */
	protected BaseAdapter findSection(int position,int[] out){
		// Subtracts each section's count until the position fits. With counts 3 and 4 and type
		// counts 2 and 1, position 5 becomes 2 after the first section, with base 2, so out is {2,
		// 2}. A position at or past the total falls through to null.
		if(position < 0 || !mIsShow){
			return null;
		}
		int typeBase = 0;
		for(BaseAdapter adapter : mSections){
			int count = adapter.getCount();
			if(position < count){
				out[0] = position;
				out[1] = typeBase;
				return adapter;
			}
			position -= count;
			typeBase += adapter.getViewTypeCount();
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		int[] out = new int[2];
		BaseAdapter adapter = findSection(position, out);
		return adapter == null ? null : adapter.getItem(out[0]);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow its item when rows move.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for(BaseAdapter adapter : mSections){
			count += adapter.getViewTypeCount();
		}
		// ListView needs at least one view type, so a list with no sections still reports 1.
		return Math.max(count, 1);
	}
	
	@Override
	public int getItemViewType(int position) {
		int[] out = new int[2];
		BaseAdapter adapter = findSection(position, out);
		if(adapter == null){
			// Positions outside every section get the ignore type, so their views are not
			// recycled.
			return Adapter.IGNORE_ITEM_VIEW_TYPE;
		}
		int type = adapter.getItemViewType(out[0]);
		// Negative types from a section keep their meaning and are passed on unshifted; others are
		// shifted by the section's base.
		return type < 0 ? type : out[1] + type;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// True only when every section agrees; with no sections it is true.
		for(BaseAdapter adapter : mSections){
			if(!adapter.areAllItemsEnabled()){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isEnabled(int position) {
		int[] out = new int[2];
		BaseAdapter adapter = findSection(position, out);
		return adapter != null && adapter.isEnabled(out[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] out = new int[2];
		BaseAdapter adapter = findSection(position, out);
		return adapter.getView(out[0], convertView, parent);
	}

	@Override
	public boolean isItemViewTypeSticky(int itemViewType) {
		int typeBase = 0;
		for(BaseAdapter adapter : mSections){
			int typeCount = adapter.getViewTypeCount();
			// With type counts 2 and 3, type 3 is not below 2 but is below 5, so it goes to the
			// second section as its type 1.
			if(itemViewType < typeBase + typeCount){
				return adapter instanceof StickyHeader && 
						((StickyHeader)adapter).isItemViewTypeSticky(itemViewType - typeBase);
			}
			typeBase += typeCount;
		}
		return false;
	}

	@Override
	public View getStickyHeaderView(View convertView, int itemViewType, int position,
			ViewGroup parent) {
		int[] out = new int[2];
		BaseAdapter adapter = findSection(position, out);
		// Turns the global type and position back into the section's own before delegating.
		return ((StickyHeader)adapter).getStickyHeaderView(convertView, itemViewType - out[1], out[0], parent);
	}
}

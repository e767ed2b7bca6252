/*
 * List adapter whose items are either heads or ordinary rows, as reported by
 * ListHeadProtocol.isHead. Heads use view type 0, which is marked sticky, and are drawn by
 * getHeadView both in the list and as the sticky header. Other rows use type 1 and pass through a
 * SimpleLineDataGroupItemAdapterWrapper. The wrapper reaches getItemView through the inner
 * AdapterDelegate.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.waiqing.adapter.wrapper.SimpleLineDataGroupItemAdapterWrapper;

/**
 * 添加抬头功能的Adapter
 */
public abstract class ListHeadableAdapter <T extends ListHeadableAdapter.ListHeadProtocol> 
		extends SetBaseAdapter<T> 
		implements SimpleLineDataGroupItemAdapterWrapper.DataGroupSeperatorProvider,StickyHeader{
	
	private ListHeadableAdapter<T>.AdapterDelegate mAdapterDelegate = new AdapterDelegate();
	private SimpleLineDataGroupItemAdapterWrapper mDataGroupAdapterWrapper = new SimpleLineDataGroupItemAdapterWrapper(mAdapterDelegate, this);
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHeadProtocol item = (ListHeadProtocol) getItem(position);
		View view;
		if(item.isHead()){
			view = getHeadView(item, position, convertView, parent);
		}else{
			// The delegate ignores positions and reads this field, so it must be set just before
			// the wrapper asks the delegate for a view.
			mAdapterDelegate.mItem = item;
			view = mDataGroupAdapterWrapper.getView(position, convertView, parent);
		}
		return view;
	}

	@Override
	public boolean showSeperator(int position) {
		// Answers true when the next row is a head; a null next item gives false.
		Object item = getItem(position + 1);
		if(item != null){
			return ((ListHeadProtocol) item).isHead();
		}
		return false;
	}
	
	@Override
	public boolean isItemViewTypeSticky(int type) {
		return type == 0;
	}

	@Override
	public View getStickyHeaderView(View convertView, int type, int position,
			ViewGroup parent) {
		return getHeadView((ListHeadProtocol) getItem(position), position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		ListHeadProtocol item = (ListHeadProtocol) getItem(position);
		// These types must agree with isItemViewTypeSticky and with the count of 2 in
		// getViewTypeCount.
		return item.isHead() ? 0 : 1;
	}
	
	public abstract View getHeadView(ListHeadProtocol item,int position,View convertView, ViewGroup parent);
	public abstract View getItemView(ListHeadProtocol item,int position,View convertView, ViewGroup parent);
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Exists only to give the wrapper a BaseAdapter; its count, item and id are fixed stubs, and
	 * getView forwards mItem to the outer getItemView.
	 */
	private class AdapterDelegate extends BaseAdapter{
		
		ListHeadProtocol mItem;
		
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return ListHeadableAdapter.this.getItemView(mItem, position, convertView, parent);
		}
		
	}
	
	public static interface ListHeadProtocol{
		
		boolean isHead();
		
	}
}

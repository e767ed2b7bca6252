/*
 * Flattens groups that each hold child items into one list, where every shown group adds a head
 * row followed by its children unless collapsed. Children are counted and drawn by a wrapped
 * adapter, the child adapter if set and otherwise the item adapter, and the item adapter's
 * contents are replaced with a group's items whenever that group is measured or drawn, so one
 * adapter serves every group in turn. calculatePosInfo walks the groups to map a flat position to
 * a group, offset and item, and getCount caches its total until notifyDataSetChanged resets it.
 * setItemAdaper must be called before use because getChildSize always loads through mItemAdapter.
 */
package com.garbenor.waiqing.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing_core.R;

import java.util.List;

public abstract class DataGroupAdapter<Item,Group extends DataGroupAdapter.DataGroupInterface<Item>> extends SetBaseAdapter<Group> implements View.OnClickListener{
	
	public interface DataGroupInterface<E>{
		public List<E> getDataItems();
	}
	
	private SetBaseAdapter<Item> mItemAdapter;
	private BaseAdapter mChildAdapter;
	/**
	 * A single instance reused by every lookup, so a PosInfo returned from getItem is overwritten
	 * by the next call.
	 */
	private PosInfo<Group,Item> mPosInfo = new PosInfo<Group, Item>();
	private int mCount = -1;
	private boolean mIsCollapseGroup;
	/**
	 * When true, groups with no children get no head row at all.
	 */
	private boolean mFilterChildEmpty = true;
	/**
	 * Collapse state keyed by group hashCode, so groups with equal hash codes share one flag.
	 */
	private SparseBooleanArray mMapGroupCollapse = new SparseBooleanArray();
	
	public DataGroupAdapter(){
	}
	
	public DataGroupAdapter<Item,Group> setItemAdaper(SetBaseAdapter<Item> adapter){
		mItemAdapter = adapter;
		return this;
	}
	
	public DataGroupAdapter<Item,Group> setChildAdapter(BaseAdapter adapter){
		mChildAdapter = adapter;
		return this;
	}
	
	public DataGroupAdapter<Item,Group> setIsCollapseGroup(boolean b){
		mIsCollapseGroup = b;
		return this;
	}
	
	public DataGroupAdapter<Item,Group> setIsFilterChildEmpty(boolean b){
		mFilterChildEmpty = b;
		return this;
	}
	
	public boolean isCollapseGroup(){
		return mIsCollapseGroup;
	}

	@Override
	public int getCount() {
		// Example: groups of 2 and 0 children, none collapsed, give 3 rows with filtering on (head
		// plus 2) and 4 with it off.
		if(mCount == -1){
			int count = 0;
			for(Group group : mListObject){
				int size = getChildSize(group);
				if(size > 0 || !mFilterChildEmpty){
					count += 1;// add head
					if(!isCollapse(group)){
						count += size;
					}
				}
			}
			mCount = count;
		}
		return mCount;
	}
	
	@Override
	public Object getItem(int position) {
		return calculatePosInfo(position);
	}
	
	/**
	 * Trace for groups A(2) and B(3), both expanded: A spans 0-2, B's head is 3, so B's second
	 * item returns 3+1+1 = 5; a matched group returns its head or -1 when it has no children.
	 */
	public int getPosition(ItemFinder<Group,Item> finder){
		int begin = 0;
		for(Group group : mListObject){
			int size = getChildSize(group);
			if(finder.isFindGroup(group)){
				return size > 0 ? begin : -1;
			}else{
				if(size > 0 || !mFilterChildEmpty){
					if(!isCollapse(group)){
						int i = 0;
						for(Item item : group.getDataItems()){
							if(finder.isFindItem(item)){
								return begin + i + 1;
							}
							i++;
						}
						begin += size;
					}
				}
				if(size > 0 || !mFilterChildEmpty){
					begin ++;
				}
			}
		}
		return -1;
	}
	
	public boolean isCollapse(Group group){
		return mMapGroupCollapse.get(group.hashCode(), false);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The cache is cleared before observers are told, so their next getCount recomputes.
		mCount = -1;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Example: with groups A(2) and B(3) expanded, position 4 falls in B (3 to 6) with offset 1,
	 * giving B's first child.
	 */
	protected PosInfo<Group,Item> calculatePosInfo(int position){
		int i = 0;
		int current = 0;
		for(Group group : mListObject){
			final int size = getChildSize(group);
			int groupSize = 0;
			if(size > 0 || !mFilterChildEmpty){
				groupSize += 1;// add head
				if(!isCollapse(group)){
					groupSize += size;
				}
			}
			int old = current;
			current += groupSize;
			if(position < current){
				int offset = position - old;
				mPosInfo.group = group;
				mPosInfo.itemOffset = offset;
				mPosInfo.groupIndex = i;
				if(offset == 0){
					mPosInfo.item = null;
				}else{
					// getChildSize has just loaded this group's items, so offset-1 indexes into
					// them.
					mPosInfo.item = (Item) getWrapAdapter().getItem(offset - 1);
				}
				return mPosInfo;
			}
			i++;
		}
		// Positions past the end yield a null group with offset 0, which isHead reports as a head.
		mPosInfo.group = null;
		mPosInfo.item = null;
		mPosInfo.groupIndex = 0;
		mPosInfo.itemOffset = 0;
		return mPosInfo;
	}
	
	/**
	 * Replaces the item adapter's contents as a side effect, so any measurement changes what it
	 * holds.
	 */
	protected int getChildSize(Group group){
		mItemAdapter.replaceAll(group.getDataItems());
		return getWrapAdapter().getCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		PosInfo<Group,Item> pi = calculatePosInfo(position);
		// Heads use a type equal to the wrapped adapter's type count, one past its highest, which
		// getViewTypeCount reserves by adding one.
		return pi.isHead() ? getWrapAdapter().getViewTypeCount() : getWrapAdapter().getItemViewType(pi.itemOffset - 1);
	}
	
	protected boolean isHeadViewType(int itemType){
		return itemType == getWrapAdapter().getViewTypeCount();
	}
	
	@Override
	public int getViewTypeCount() {
		return getWrapAdapter().getViewTypeCount() + 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosInfo<Group,Item> pi = calculatePosInfo(position);
		View result;
		if(pi.isHead()){
			result = getGroupHeadView(pi.group, position, convertView, parent);
			if(mIsCollapseGroup){
				// The group stored under R.id.view is what onClick reads to toggle collapse.
				result.setTag(R.id.view, pi.group);
				result.setOnClickListener(this);
			}
		}else{
			// Loads this group's items and passes the group to either adapter that accepts it
			// before the child view is built.
			mItemAdapter.replaceAll(pi.group.getDataItems());
			if(mChildAdapter != null && mChildAdapter instanceof ItemAdapterInterface){
				((ItemAdapterInterface)mChildAdapter).setDataGroup(pi.group);
			}
			if(mItemAdapter instanceof ItemAdapterInterface){
				((ItemAdapterInterface)mItemAdapter).setDataGroup(pi.group);
			}
			// itemOffset counts the head, so one is subtracted to index within the group.
			result = getItemView(pi, pi.item, pi.itemOffset - 1, convertView, parent);
		}
		return result;
	}
	
	public View getItemView(PosInfo<Group, Item> posInfo,Item item,int offset,View convertView,ViewGroup parent){
		return getWrapAdapter().getView(offset, convertView, parent);
	}
	
	protected BaseAdapter getWrapAdapter(){
		return mChildAdapter == null ? mItemAdapter : mChildAdapter;
	}
	
	public abstract View getGroupHeadView(Group group,int part,View convertView,ViewGroup parent);
	
	public int getGroupCount(){
		return mListObject.size();
	}
	
	public interface ItemFinder<Group,Item>{
		public boolean isFindGroup(Group group);
		public boolean isFindItem(Item item);
	}
	
	public interface ItemAdapterInterface<Group>{
		public void setDataGroup(Group group);
	}
	
	public static class PosInfo<Group,Item>{
		public int groupIndex;
		public Group group;
		public int itemOffset;
		public Item item;
		public boolean isHead(){
			return itemOffset == 0;
		}
	}

	@Override
	public void onClick(View v) {
		if(mIsCollapseGroup){
			Object obj = v.getTag(R.id.view);
			if(obj != null && obj instanceof DataGroupInterface){
				Group group = (Group)obj;
				int hashCode = group.hashCode();
				// Toggles the flag, then notifies so the cached count is recomputed and rows
				// refresh.
				if(mMapGroupCollapse.get(hashCode, false)){
					mMapGroupCollapse.put(hashCode, false);
				}else{
					mMapGroupCollapse.put(hashCode, true);
				}
				notifyDataSetChanged();
			}
		}
	}
	
}

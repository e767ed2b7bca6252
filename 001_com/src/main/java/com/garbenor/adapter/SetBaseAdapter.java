/*
 * Holds a list of items behind a BaseAdapter, and a selection of them in an inner Selectable.
 * List-changing methods end in onItemsChanged, which redraws the rows and then tells the
 * ItemObservers. Selection changes end in onSelectChanged, which redraws the rows and tells the
 * Selectable's observers. Lookups by id go through IDProtocol: the first item whose id equals the
 * given one wins. Removing items also drops them from the selection quietly, so only one redraw
 * follows. Subclasses supply getView and may build rows with buildConvertView.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.common.choose.Selectable;
import com.garbenor.core.IDProtocol;

import net.tsz.afinal.FinalActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An adapter over a list of items. Every change of the list notifies the list views and, when
 * the count changed, the registered ItemObservers. Items can be selected, one at a time unless
 * setMultiSelectMode was called.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter{
	
	/**
	 * Called after a list change that may have changed the count; updateOrInsertItem's replace
	 * path does not call it.
	 */
	public static interface ItemObserver{
		public void onItemCountChanged(SetBaseAdapter<?> adapter);
	}

	/**
	 * getAllItem returns this list itself, so changes made through it are not notified.
	 */
	protected List<T> mListObject = new ArrayList<T>();
	
	/**
	 * Stays null until the first observer registers.
	 */
	private List<ItemObserver> mItemObservers;
	
	private AnimatableAdapter mAnimatableAdapter;
	
	private SetSelectable mSelectable = new SetSelectable();
	
	@Override
	public int getCount() {
		return mListObject.size();
	}

	/**
	 * Null for a position outside the list.
	 */
	@Override
	public Object getItem(int position) {
		if(position < 0 || position >= mListObject.size()){
			return null;
		}
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates the row layout when there is no convertView, with a new holder of the class as its
	 * tag whose ViewInject fields hold the row's views. The holder class needs a constructor
	 * without parameters.
	 */
	public View buildConvertView(Class<?> holderClass,View convertView,Context context,int layoutId){
		// A recycled convertView keeps its holder tag, so inflation and the holder are done only
		// once per row view.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			try{
				Constructor<?> c = holderClass.getDeclaredConstructor();
				// setAccessible lets a private holder constructor be used; any failure, such as no
				// constructor without parameters, becomes an IllegalArgumentException with the
				// cause.
				c.setAccessible(true);
				Object holder = c.newInstance();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}catch(Exception e){
				throw new IllegalArgumentException("can not create holder " + holderClass, e);
			}
		}
		return convertView;
	}
	
	public void registerItemObserver(ItemObserver observer){
		if(mItemObservers == null){
			mItemObservers = new ArrayList<ItemObserver>();
		}
		// The same observer is kept only once.
		if(!mItemObservers.contains(observer)){
			mItemObservers.add(observer);
		}
	}
	
	public void unregisterItemObserver(ItemObserver observer){
		if(mItemObservers != null){
			mItemObservers.remove(observer);
		}
	}
	
	protected void notifyItemCountChanged(){
		if(mItemObservers != null){
			// Iterates a copy, so an observer may unregister itself or others while it is told.
			for(ItemObserver o : new ArrayList<ItemObserver>(mItemObservers)){
				o.onItemCountChanged(this);
			}
		}
	}
	
	/**
	 * With an animatable adapter set, addItem lets it animate the new row in.
	 */
	public void setAnimatableAdapter(AnimatableAdapter adapter){
		mAnimatableAdapter = adapter;
	}
	
	public List<T> getAllItem(){
		return mListObject;
	}
	
	public int indexOf(Object item){
		return mListObject.indexOf(item);
	}
	
	public boolean contains(Object item){
		return mListObject.contains(item);
	}
	
	public <E extends T> void replaceAll(Collection<E> items){
		mListObject.clear();
		// A null collection just empties the list, and both notifications still go out.
		if(items != null){
			mListObject.addAll(items);
		}
		onItemsChanged();
	}
	
	public <E extends T> void addAll(Collection<E> items){
		// A null or empty collection changes nothing and notifies no one.
		if(items != null && items.size() > 0){
			mListObject.addAll(items);
			onItemsChanged();
		}
	}
	
	public <E extends T> void addAll(int location,Collection<E> items){
		if(items != null && items.size() > 0){
			mListObject.addAll(location, items);
			onItemsChanged();
		}
	}
	
	public void addItem(T item){
		// On this path notifyDataSetChanged is not called; only the animatable adapter and the
		// item observers are told.
		if(mAnimatableAdapter != null){
			mListObject.add(item);
			mAnimatableAdapter.notifyItemAdded(item);
			notifyItemCountChanged();
		}else{
			addItemWithoutAnim(item);
		}
	}
	
	public void addItem(int location,T item){
		if(mAnimatableAdapter != null){
			mListObject.add(location, item);
			mAnimatableAdapter.notifyItemAdded(item);
			notifyItemCountChanged();
		}else{
			addItemWithoutAnim(location, item);
		}
	}
	
	public void addItemWithoutAnim(T item){
		mListObject.add(item);
		onItemsChanged();
	}
	
	public void addItemWithoutAnim(int location,T item){
		mListObject.add(location, item);
		onItemsChanged();
	}
	
	/**
	 * Puts the item in place of an equal one, or inserts it at location when there is none.
	 */
	public void updateOrInsertItem(int location,T item){
		// Equality is tried first and the IDProtocol id second. For example, a new object with the
		// stored item's id replaces it at its index. The count does not change, so only a redraw
		// follows.
		int index = findIndex(item);
		if(index >= 0){
			mListObject.set(index, item);
			notifyDataSetChanged();
		}else{
			// The location is clamped to 0..size, so on a list of 5, -3 inserts at the front and
			// 100 appends.
			addItemWithoutAnim(Math.min(Math.max(location, 0), mListObject.size()), item);
		}
	}
	
	public void removeItem(T item){
		// Only the first equal occurrence is removed.
		if(mListObject.remove(item)){
			mSelectable.removeSelectItemQuietly(item);
			onItemsChanged();
		}
	}
	
	/**
	 * Redraws the list when the item is in it; false when it is not.
	 */
	public boolean notifyItemChanged(T item){
		if(mListObject.contains(item)){
			notifyDataSetChanged();
			return true;
		}
		return false;
	}
	
	public void removeAllItem(Collection<?> items){
		// removeAll drops every equal occurrence; each given item leaves the selection, even one
		// that was not in the list.
		if(items != null && mListObject.removeAll(items)){
			for(Object o : items){
				mSelectable.removeSelectItemQuietly(o);
			}
			onItemsChanged();
		}
	}
	
	/**
	 * Removes the first item whose IDProtocol id is the given one; returns it, or null.
	 */
	public T removeItemById(String id){
		// A null id yields -1 here and so returns null.
		int index = findIndexById(id);
		if(index >= 0){
			T item = mListObject.get(index);
			removeItem(item);
			return item;
		}
		return null;
	}
	
	/**
	 * Like removeItemById, for callers that state that no animation is wanted.
	 */
	public T removeItemByIdWithOutAnim(String id){
		return removeItemById(id);
	}
	
	public T getItemById(String id){
		int index = findIndexById(id);
		return index >= 0 ? mListObject.get(index) : null;
	}
	
	public void clear(){
		mListObject.clear();
		// The selection is cleared quietly, so selection observers are not told; only
		// onItemsChanged runs.
		mSelectable.clearQuietly();
		onItemsChanged();
	}
	
	private int findIndexById(String id){
		if(id == null){
			return -1;
		}
		int index = 0;
		for(T t : mListObject){
			// Items without IDProtocol are skipped, and an item whose getId is null never matches.
			if(t instanceof IDProtocol && id.equals(((IDProtocol)t).getId())){
				return index;
			}
			++index;
		}
		return -1;
	}
	
	private int findIndex(T item){
		int index = mListObject.indexOf(item);
		// Falls back to the id only when equals finds nothing.
		if(index < 0 && item instanceof IDProtocol){
			index = findIndexById(((IDProtocol)item).getId());
		}
		return index;
	}
	
	protected void onItemsChanged(){
		notifyDataSetChanged();
		notifyItemCountChanged();
	}
	
	public void setMultiSelectMode(){
		mSelectable.setMultiSelect(true);
	}
	
	public void setSingleSelectMode(){
		mSelectable.setMultiSelect(false);
	}
	
	public boolean isMultiSelectMode(){
		return mSelectable.isMultiSelect();
	}
	
	public Selectable<T> getSelectable(){
		return mSelectable;
	}
	
	/**
	 * Makes the item the only selected one; null clears the selection.
	 */
	public void setSelectItem(T item){
		// Clearing first empties the set, so the item ends up as the only one in either select
		// mode; observers are told once.
		mSelectable.clearQuietly();
		if(item != null){
			mSelectable.addQuietly(item);
		}
		onSelectChanged();
	}
	
	/**
	 * The first selected item, or null.
	 */
	public T getSelectItem(){
		// The set keeps insertion order, so this is the item selected earliest.
		for(T t : mSelectable.mSelectItems){
			return t;
		}
		return null;
	}
	
	public void addSelectItem(T item){
		mSelectable.addSelectItem(item);
	}
	
	public <E extends T> void addAllSelectItem(Collection<E> items){
		mSelectable.addAllSelectItem(items);
	}
	
	public void removeSelectItem(T item){
		mSelectable.removeSelectItem(item);
	}
	
	public void removeSelectItem(int position){
		// A position outside the list yields null, so nothing changes and no one is told.
		Object item = getItem(position);
		if(item != null){
			mSelectable.removeSelectItemQuietly(item);
			onSelectChanged();
		}
	}
	
	public void toggleSelectItem(T item){
		mSelectable.toggleSelectItem(item);
	}
	
	public void clearSelectItem(){
		mSelectable.clearSelectItem();
	}
	
	public boolean isSelected(Object item){
		return mSelectable.mSelectItems.contains(item);
	}
	
	public Collection<T> getAllSelectItem(){
		return mSelectable.getAllSelectItem();
	}
	
	public int getSelectCount(){
		return mSelectable.getSelectCount();
	}
	
	protected void onSelectChanged(){
		notifyDataSetChanged();
		mSelectable.notifySelectObserver();
	}
	
	/**
	 * The selection of this adapter; every change redraws the rows.
	 */
	private class SetSelectable extends Selectable<T>{
		
		/**
		 * A set, so an item is selected at most once, and in the order it was added.
		 */
		private LinkedHashSet<T> mSelectItems = new LinkedHashSet<T>();
		private boolean mMultiSelect;
		
		void addQuietly(T item){
			// In single mode each add replaces the selection, so addAllSelectItem keeps only the
			// last non-null item.
			if(!mMultiSelect){
				mSelectItems.clear();
			}
			mSelectItems.add(item);
		}
		
		void removeSelectItemQuietly(Object item){
			mSelectItems.remove(item);
		}
		
		void clearQuietly(){
			mSelectItems.clear();
		}

		@Override
		public T getSelectItem(T info) {
			for(T t : mSelectItems){
				// Returns the stored instance equal to info, which can be a different object from
				// info.
				if(t.equals(info)){
					return t;
				}
			}
			return null;
		}

		@Override
		public boolean containSelect() {
			return mSelectItems.size() > 0;
		}

		@Override
		public void clearSelectItem() {
			mSelectItems.clear();
			onSelectChanged();
		}

		@Override
		public <E extends T> void addAllSelectItem(Collection<E> items) {
			// Observers are told even when items is null or adds nothing.
			if(items != null){
				for(T t : items){
					if(t != null){
						addQuietly(t);
					}
				}
			}
			onSelectChanged();
		}

		@Override
		public void addSelectItem(T info) {
			// A null item is ignored, but a redraw and a selection notification still follow.
			if(info != null){
				addQuietly(info);
			}
			onSelectChanged();
		}

		@Override
		public void removeSelectItem(T info) {
			mSelectItems.remove(info);
			onSelectChanged();
		}

		@Override
		public void toggleSelectItem(T info) {
			// Both branches go through methods that notify, so a toggle always ends in
			// onSelectChanged.
			if(mSelectItems.contains(info)){
				removeSelectItem(info);
			}else{
				addSelectItem(info);
			}
		}

		@Override
		public void setMultiSelect(boolean multiSelect) {
			mMultiSelect = multiSelect;
		}

		@Override
		public boolean isMultiSelect() {
			return mMultiSelect;
		}

		@Override
		public boolean isSelected(T info) {
			return mSelectItems.contains(info);
		}

		@Override
		public Collection<T> getAllSelectItem() {
			// A copy, so the caller's changes do not touch the selection.
			return new ArrayList<T>(mSelectItems);
		}

		@Override
		public int getSelectCount() {
			return mSelectItems.size();
		}
	}
}

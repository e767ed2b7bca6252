/*
 * Keeps the set of chosen items for an activity and tells the activity's plugins about every
 * change. ChooseIntercepterPlugin instances can veto adds and removes, ChooseItemChangePlugin gets
 * item-level events, and ChooseChangePlugin gets a general change event. ChooseParamProvider
 * decides single or multi choice, which items are exclusive "no item" entries, and whether
 * department-style selection is on. In that mode, choosing every brother of an item collapses them
 * into their parent, and unchoosing one child of a chosen parent expands the parent back into its
 * children. ItemParentProvider must be set before any parent or brother lookup.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ChooseActivityPlugin<T> extends ActivityPlugin<BaseActivity>{
	
	public static interface ItemParentProvider<T>{
		public boolean isParentEquals(T data1,T data2);
		public T getParent(T data);
		public Collection<T> getBrothers(T data);
	}
	
	public static interface ChooseParamProvider<T>{
		public boolean isNoItem(T data);
		public boolean isMultiChoose();
		public boolean isDepartSelectable();
	}
	
	public static interface ChooseChangePlugin<T> extends ActivityBasePlugin{
		public void onChooseChanged(ChooseActivityPlugin<T> chooser);
	}
	
	public static interface ChooseItemChangePlugin<T> extends ActivityBasePlugin{
		public void onItemAdd(ChooseActivityPlugin<T> chooser, T data);
		public void onItemsAdd(ChooseActivityPlugin<T> chooser, Collection<T> datas);
		public void onItemRemove(ChooseActivityPlugin<T> chooser, T data);
		public void onItemsRemove(ChooseActivityPlugin<T> chooser, Collection<T> datas);
		public void onClear(ChooseActivityPlugin<T> chooser);
	}
	
	public static interface ChooseIntercepterPlugin<T> extends ActivityBasePlugin{
		public boolean onInterceptRemoveItem(T data);
		public boolean onInterceptAddItem(T data, boolean bCheck);
	}
	
	/**
	 * Maps each converted item to itself. Its values form the chosen collection returned by
	 * getChooseItems.
	 */
	private HashMap<T,T> mMapChooses = new HashMap<T, T>();
	private ItemParentProvider<T> mParentProvider;
	private ChooseParamProvider<T> mChooseParamProvider;
	
	public ChooseActivityPlugin<T> setItemParentProvider(ItemParentProvider<T> provider){
		mParentProvider = provider;
		return this;
	}
	
	public ChooseActivityPlugin<T> setChooseParamProvider(ChooseParamProvider<T> provider){
		mChooseParamProvider = provider;
		return this;
	}
	
	/**
	 * A "no item" entry replaces the whole selection. Choosing a normal item while the lone "no
	 * item" is chosen clears it first.
	 */
	public void toggleChooseItem(T action){
		if(isChooseItem(action)){
			removeChooseItem(action);
		}else{
			if(isNoItem(action)){
				addNoItem(action);
			}else if(hasNoItem()){
				removeAllChoose();
				addChooseItem(action);
			}else{
				addChooseItem(action);
			}
		}
	}
	
	public int getChooseCount(){
		return mMapChooses.size();
	}
	
	public Collection<T> getChooseItems(){
		return mMapChooses.values();
	}
	
	public boolean isNoItem(T obj){
		return mChooseParamProvider == null ? false : mChooseParamProvider.isNoItem(obj);
	}
	
	public void addNoItem(T obj){
		removeAllChoose();
		addChooseItem(obj);
	}
	
	/**
	 * True only when exactly one item is chosen and that item is a "no item" entry.
	 */
	public boolean hasNoItem(){
		if(mMapChooses.size() == 1){
			for(T c : mMapChooses.values()){
				if(isNoItem(c)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * An interceptor answering true with bCheck=true forces "chosen". In department mode, an item
	 * also counts as chosen when any ancestor is chosen, checked by recursing up through
	 * getParent.
	 */
	public boolean isChooseItem(T obj){
		obj = onConvertItem(obj);
		for(ChooseIntercepterPlugin<T> p : mActivity.getPlugins(ChooseIntercepterPlugin.class)){
			if(p.onInterceptAddItem(obj, true)){
				return true;
			}
		}
		if(isDeptSelect()){
			return mMapChooses.containsKey(obj) ? true : getParent(obj) == null ? false : isChooseItem(getParent(obj));
		}
		return mMapChooses.containsKey(obj);
	}
	
	public void addAllChoose(Collection<? extends T> objs){
		for(T o : objs){
			addChooseItem(o);
		}
	}
	
	/**
	 * Steps, in order: interceptor veto, skip if already chosen (including through an ancestor),
	 * clear for single choice, store, notify onItemAdd. In department mode it then collapses into
	 * the parent and drops chosen descendants. Finally onChooseChanged fires.
	 */
	public void addChooseItem(T obj){
		obj = onConvertItem(obj);
		for(ChooseIntercepterPlugin<T> p : mActivity.getPlugins(ChooseIntercepterPlugin.class)){
			if(p.onInterceptAddItem(obj, false)){
				return;
			}
		}
		if(isChooseItem(obj)){
			return;
		}
		if(!isMultiChoose()){
			removeAllChoose();
		}
		putChooseItem(obj);
		for(ChooseItemChangePlugin<T> p : mActivity.getPlugins(ChooseItemChangePlugin.class)){
			p.onItemAdd(this, obj);
		}
		if(isDeptSelect()){
			final T parent = getParent(obj);
			if(parent != null){
				Collection<T> childs = getBrothers(obj);
				// Example: parent P has children A and B, and A is chosen. Adding B makes all
				// brothers chosen, so P is added recursively, which can cascade further up, and A
				// and B are removed from the map.
				if(childs != null && isAllChoose(childs)){
					addChooseItem(parent);
					for(T child : childs){
						mMapChooses.remove(child);
					}
					for(ChooseItemChangePlugin<T> p : mActivity.getPlugins(ChooseItemChangePlugin.class)){
						p.onItemsRemove(this, childs);
					}
				}
			}
			// Once obj is chosen it covers its descendants, so any chosen item below it is
			// removed. onItemsRemove fires even when that list is empty.
			List<T> deletes = new ArrayList<T>();
			for(T data : mMapChooses.values()){
				if(isChild(obj, data)){
					deletes.add(data);
				}
			}
			for(T t : deletes){
				mMapChooses.remove(t);
			}
			for(ChooseItemChangePlugin<T> p : mActivity.getPlugins(ChooseItemChangePlugin.class)){
				p.onItemsRemove(this, deletes);
			}
		}
		for(ChooseChangePlugin<T> p : mActivity.getPlugins(ChooseChangePlugin.class)){
			p.onChooseChanged(this);
		}
	}
	
	public T onConvertItem(T obj){
		return obj;
	}
	
	/**
	 * Walks up from child's parent until reaching parent's own parent or the root, and returns
	 * true if parent is met. Example: for chain A←B←C, isChild(A, C) checks B, then A, and returns
	 * true.
	 */
	public boolean isChild(T parent,T child){
		T temp = getParent(child);
		while(temp != null && !isParentEquals(temp, getParent(parent))){
			if(isParentEquals(temp, parent)){
				return true;
			}
			temp = getParent(temp);
		}
		return false;
	}
	
	/**
	 * A null on either side is never equal, which ends isChild's walk at the root.
	 */
	protected boolean isParentEquals(T obj1,T obj2){
		if(obj1 != null && obj2 != null){
			return mParentProvider.isParentEquals(obj1, obj2);
		}
		return false;
	}
	
	/**
	 * A null or empty collection returns false, so a missing brother list never triggers a
	 * collapse.
	 */
	public boolean isAllChoose(Collection<T> obj){
		if(!WUtils.isCollectionEmpty(obj)){
    		for(T o : obj){
    			if(!isChooseItem(o)){
    				return false;
    			}
    		}
    		return true;
    	}
    	return false;
	}
	
	/**
	 * Fires onClear and onChooseChanged even when nothing was chosen.
	 */
	public void removeAllChoose(){
		mMapChooses.clear();
		for(ChooseItemChangePlugin<T> p : mActivity.getPlugins(ChooseItemChangePlugin.class)){
			p.onClear(this);
		}
		for(ChooseChangePlugin<T> p : mActivity.getPlugins(ChooseChangePlugin.class)){
			p.onChooseChanged(this);
		}
	}
	
	/**
	 * In department mode, if a parent is chosen, the parent is removed recursively, unfolding
	 * higher ancestors too. All its children are put back, then obj itself is removed, so only
	 * obj's brothers remain chosen.
	 */
	public void removeChooseItem(T obj){
		obj = onConvertItem(obj);
		for(ChooseIntercepterPlugin<T> ip : mActivity.getPlugins(ChooseIntercepterPlugin.class)){
			if(ip.onInterceptRemoveItem(obj)){
				return;
			}
		}
		if(isDeptSelect()){
			final T parent = getParent(obj);
			if(parent != null && isChooseItem(parent)){
				removeChooseItem(parent);
				Collection<T> childs = getBrothers(obj);
				if(childs != null){
					for(T child : childs){
						putChooseItem(child);
					}
					for(ChooseItemChangePlugin<T> p : mActivity.getPlugins(ChooseItemChangePlugin.class)){
						p.onItemsAdd(this, childs);
					}
				}
			}
		}
		mMapChooses.remove(obj);
		for(ChooseItemChangePlugin<T> p : mActivity.getPlugins(ChooseItemChangePlugin.class)){
			p.onItemRemove(this, obj);
		}
		for(ChooseChangePlugin<T> p : mActivity.getPlugins(ChooseChangePlugin.class)){
			p.onChooseChanged(this);
		}
	}
	
	public boolean isDeptSelect(){
		return mChooseParamProvider == null ? false : mChooseParamProvider.isDepartSelectable();
	}
	
	public boolean isMultiChoose(){
		return mChooseParamProvider == null ? false : mChooseParamProvider.isMultiChoose();
	}
	
	/**
	 * Writes straight into the map, with no interceptor check and no notification.
	 */
	protected void putChooseItem(T obj){
		obj = onConvertItem(obj);
		mMapChooses.put(obj, obj);
	}
	
	public Collection<T> getBrothers(T data){
		return mParentProvider.getBrothers(data);
	}
	
	public T getParent(T data){
		return mParentProvider.getParent(data);
	}
}

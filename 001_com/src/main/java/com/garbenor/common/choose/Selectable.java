package com.garbenor.common.choose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Abstract selection model whose subclasses hold the selected items and the single- or
 * multi-select mode. This base class keeps only an observer list and calls each observer when
 * notifySelectObserver runs.
 */
public abstract class Selectable<E> {

	/**
	 * Created on the first add, so a model without observers allocates no list. Remove and notify
	 * treat null as empty.
	 */
	private List<SelectObserver<E>> mSelectObservers;
	
	public abstract E getSelectItem(E info);
	
	public abstract boolean containSelect();
	
	public abstract void clearSelectItem();
	
	public abstract <T extends E> void addAllSelectItem(Collection<T> items);
	
	public abstract void addSelectItem(E info);
	
	public abstract void removeSelectItem(E info);
	
	public abstract void toggleSelectItem(E info);
	
	public abstract void setMultiSelect(boolean multiSelect);
	
	public abstract boolean isMultiSelect();
	
	public abstract boolean isSelected(E info);
	
	public abstract Collection<E> getAllSelectItem();
	
	public abstract int getSelectCount();
	
	public void addSelectObserver(SelectObserver<E> so){
		if(mSelectObservers == null){
			mSelectObservers = new ArrayList<SelectObserver<E>>();
		}
		mSelectObservers.add(so);
	}
	
	public void removeSelectObserver(SelectObserver<E> so){
		if(mSelectObservers != null){
			mSelectObservers.remove(so);
		}
	}
	
	/**
	 * Selection changes do not trigger this on their own; a subclass or caller must invoke it.
	 * Each observer receives this model itself.
	 */
	public void notifySelectObserver(){
		if(mSelectObservers != null){
			for(SelectObserver<E> so:mSelectObservers){
				so.onSelectChanged(this);
			}
		}
	}
}

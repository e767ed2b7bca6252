/*
 * Shows its Hideable items only while the observed adapter has at least one item, and hides them
 * when it is empty. The constructor hides the given item at once, before any count is reported.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.SetBaseAdapter.ItemObserver;

import java.util.ArrayList;
import java.util.List;

public class HideableItemObserver implements ItemObserver{

	private List<Hideable> mHideables = new ArrayList<Hideable>();
	
	public HideableItemObserver(Hideable hideable){
		mHideables.add(hideable);
		hideable.setIsShow(false);
	}
	
	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		if(adapter.getCount() > 0){
			for(Hideable h : mHideables){
				h.setIsShow(true);
			}
		}else{
			for(Hideable h : mHideables){
				h.setIsShow(false);
			}
		}
	}

}

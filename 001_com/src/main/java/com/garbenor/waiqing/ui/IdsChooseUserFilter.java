/*
 * Keeps a list of ids without duplicates. The list is serialized along with the filter, so it goes
 * with the picker that receives it.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.util.ArrayList;

/**
 * Every user may be chosen except those whose ids it holds.
 */
public class IdsChooseUserFilter implements ChooseUserFilter{
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> mFilterIds = new ArrayList<String>();
	
	public void addFilterId(String id){
		if(!mFilterIds.contains(id)){
			mFilterIds.add(id);
		}
	}
	
	public void removeFilterId(String id){
		mFilterIds.remove(id);
	}
	
	/**
	 * Returns the live list, so changes made through it change what the filter blocks.
	 */
	public ArrayList<String> getFilterIds(){
		return mFilterIds;
	}

	@Override
	public boolean canChoose(BaseUser bu) {
		// Matching uses equals on the user's id, through contains.
		return !mFilterIds.contains(bu.getId());
	}
}

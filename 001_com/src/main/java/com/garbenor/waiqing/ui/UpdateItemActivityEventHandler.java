package com.garbenor.waiqing.ui;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;

/**
 * When an event returns a fresh copy of an item, the list's item of the same id is replaced by
 * it; an item the list does not hold is not added.
 */
public class UpdateItemActivityEventHandler<T extends IDObject> implements BaseActivity.ActivityEventHandler{
	
	private SetBaseAdapter<T> mAdapter;
	private Class<T> mItemClass;
	
	public UpdateItemActivityEventHandler(SetBaseAdapter<T> adapter,Class<T> itemClass){
		mAdapter = adapter;
		mItemClass = itemClass;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			T item = event.findReturnParam(mItemClass);
			if(item != null){
				T old = mAdapter.getItemById(item.getId());
				if(old != null){
					mAdapter.updateOrInsertItem(mAdapter.indexOf(old), item);
				}
			}
		}
	}
}

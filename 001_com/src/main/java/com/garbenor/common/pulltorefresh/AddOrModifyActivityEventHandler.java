package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * After an add or modify event succeeded, the item of the given class that it returned replaces
 * its old row, or goes in at the top when it is new.
 */
public class AddOrModifyActivityEventHandler<T> implements BaseActivity.ActivityEventHandler{
	
	private SetBaseAdapter<T> mAdapter;
	private Class<T> mItemClass;
	
	public AddOrModifyActivityEventHandler(SetBaseAdapter<T> adapter,Class<T> itemClass){
		mAdapter = adapter;
		mItemClass = itemClass;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			T item = event.findReturnParam(mItemClass);
			if(item != null){
				mAdapter.updateOrInsertItem(0, item);
			}
		}
	}
}

package com.garbenor.common;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;

/**
 * After a delete event succeeded, removes the item whose id the event was pushed with (a String
 * param, or the id of an IDProtocol param) from the adapter.
 */
public class DeleteItemActivityEventHandler implements BaseActivity.ActivityEventHandler{
	
	private SetBaseAdapter<?> mAdapter;
	private boolean mDeleteAllWhenIdEmpty;
	
	public DeleteItemActivityEventHandler(SetBaseAdapter<?> adapter){
		mAdapter = adapter;
	}
	
	/**
	 * An event pushed without an id then empties the adapter.
	 */
	public DeleteItemActivityEventHandler setDeleteAllWhenIdEmpty(boolean b){
		mDeleteAllWhenIdEmpty = b;
		return this;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			String id = event.findParam(String.class);
			if(id == null){
				IDProtocol idp = event.findParam(IDProtocol.class);
				if(idp != null){
					id = idp.getId();
				}
			}
			if(TextUtils.isEmpty(id)){
				if(mDeleteAllWhenIdEmpty){
					mAdapter.clear();
				}
			}else{
				mAdapter.removeItemById(id);
			}
		}
	}
}

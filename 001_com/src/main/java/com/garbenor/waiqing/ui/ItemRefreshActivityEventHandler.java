/*
 * After a successful event, finds the adapter item whose id equals the id sent in the event's
 * HashMap parameter and passes it to the subclass's onRefresh. The id is read under mIdHttpKey,
 * which is "id" unless setIdHttpKey changes it. An empty or absent id does nothing.
 */
package com.garbenor.waiqing.ui;

import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;

import java.util.HashMap;

public abstract class ItemRefreshActivityEventHandler<T extends IDProtocol> implements ActivityEventHandler{
	
	protected SetBaseAdapter<T> mAdapter;
	private String mIdHttpKey = "id";
	
	public ItemRefreshActivityEventHandler(SetBaseAdapter<T> adapter) {
		mAdapter = adapter;
	}
	
	public ItemRefreshActivityEventHandler<T> setIdHttpKey(String key){
		mIdHttpKey = key;
		return this;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			HashMap<String, String> values = event.findParam(HashMap.class);
			String id = values.get(mIdHttpKey);
			if(!TextUtils.isEmpty(id)){
				for(T d : mAdapter.getAllItem()){
					// Only the first match is refreshed; equals is called on each item's id, so
					// items must have a non-null id.
					if(d.getId().equals(id)){
						onRefresh(d,event);
						break;
					}
				}
			}
		}
	}
	
	protected abstract void onRefresh(T data,Event event);
}

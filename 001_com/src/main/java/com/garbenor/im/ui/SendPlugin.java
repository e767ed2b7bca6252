package com.garbenor.im.ui;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An entry of a chat's "more" panel (picture, video, location, a function ...): its id, name and
 * icon; a click calls onSend. A plugin that opens a screen for a result gets it in
 * onActivityResult when useActivityResult.
 */
public abstract class SendPlugin {
	
	private static final AtomicInteger sNextRequestCode = new AtomicInteger(16001);
	
	private final String mId;
	
	private final int mIcon;
	
	private final int mRequestCode = sNextRequestCode.getAndIncrement();
	
	private int mSortKey;
	
	public SendPlugin(String id,int icon){
		mId = id;
		mIcon = icon;
	}
	
	public String getId(){
		return mId;
	}
	
	public String getName(){
		return mId;
	}
	
	public int getIcon(){
		return mIcon;
	}
	
	public int getRequestCode(){
		return mRequestCode;
	}
	
	/**
	 * Lower keys come first in the panel.
	 */
	public SendPlugin setSortKey(int key){
		mSortKey = key;
		return this;
	}
	
	public int getSortKey(){
		return mSortKey;
	}
	
	public abstract void onSend(ChatActivity activity);
	
	public boolean useActivityResult(){
		return false;
	}
	
	protected void onActivityResult(ChatActivity activity,Intent data){
	}
	
	void handleActivityResult(ChatActivity activity,Intent data){
		onActivityResult(activity, data);
	}
}

package com.garbenor.waiqing.ui.offline;

/**
 * One offline data set on OfflineActivity: its name and the class its downloaded items parse to.
 */
public class OfflineDataDownloadUIProvider{
	
	private final String mName;
	private final Class<?> mItemClass;
	
	public OfflineDataDownloadUIProvider(String name,Class<?> itemClass){
		mName = name;
		mItemClass = itemClass;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getDialogName(){
		return mName;
	}
	
	public boolean isShowDialogItem(){
		return true;
	}
	
	public Class<?> getDownloadItemClass(){
		return mItemClass;
	}
}

/*
 * Holds one process-wide pair of an InfoItem and an InfoItemFinder, so that one caller can store
 * them and another can later ask the finder to refresh that item.
 */
package com.garbenor.waiqing.adapter;

public class InfoItemFinderWrapper {
	
	public InfoItemAdapter.InfoItem mInfoItem;
	public InfoItemFinder mFinderAdapter;

	/**
	 * Created eagerly and shared by every caller of getInstance.
	 */
	private static InfoItemFinderWrapper instance = new InfoItemFinderWrapper();
	
	public static InfoItemFinderWrapper getInstance(){
		return instance;
	}
	
	public void setInfoItemFinderWrapper(InfoItemAdapter.InfoItem ii,InfoItemFinder finder){
		mInfoItem = ii;
		mFinderAdapter = finder;
	}
	
	/**
	 * After recycle, notifyItemChanged would dereference a null finder, so the pair must be set
	 * again first.
	 */
	public void recycle(){
		mInfoItem = null;
		mFinderAdapter = null;
	}
	
	public void notifyItemChanged(){
		mFinderAdapter.notifyItemChanged(mInfoItem);
	}
}

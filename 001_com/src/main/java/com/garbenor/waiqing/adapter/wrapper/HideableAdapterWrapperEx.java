/*
 * Lets rows of a wrapped adapter be collapsed to height 0 and restored, either instantly or with a
 * 200 ms animation, keyed by the item's hashCode. getView wraps each row in a FrameLayout, applies
 * the stored hide state to the inner view's height, and records which view currently shows which
 * key. The hide and show methods use that record to change an on-screen row directly, while other
 * rows pick up the state at their next bind.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.ViewExpandAnimator;
import com.garbenor.waiqing.utils.WUtils;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class HideableAdapterWrapperEx extends AdapterWrapper{

	/**
	 * Hidden keys map to 1, and an absent key reads as 0, which means shown. Items with equal
	 * hashCode values therefore share one state.
	 */
	private SparseIntArray mMapHideIds = new SparseIntArray();
	private DualHashBidiMap<View, Integer> mMapViewToId = new DualHashBidiMap<View, Integer>();
	
	public HideableAdapterWrapperEx(ListAdapter listAdapter) {
		super(listAdapter);
	}
	
	public void animHideItem(Object obj){
		int key = obj.hashCode();
		boolean isHide = mMapHideIds.get(key) == 0;
		if(isHide){
			mMapHideIds.put(key,1);
			View view = mMapViewToId.getKey(key);
			if(view != null){
				new ViewExpandAnimator(view).setToHeight(0).setDuration(200).start();
			}
		}
	}
	
	public void animShowItem(Object obj){
		int key = obj.hashCode();
		boolean isHide = mMapHideIds.get(key) != 0;
		if(isHide){
			mMapHideIds.delete(key);
			View view = mMapViewToId.getKey(key);
			if(view != null){
				// The row is measured at the screen width to find its target height, then left at
				// WRAP_CONTENT when the animation ends.
				new ViewExpandAnimator(view).setToMeasureHeight(XApplication.getScreenWidth())
											.setWrapContentOnAnimEnd().setDuration(200).start();
			}
		}
	}
	
	public void hideItem(Object obj){
		int key = obj.hashCode();
		mMapHideIds.put(key,1);
		View view = mMapViewToId.getKey(key);
		if(view != null){
			WUtils.setViewLayoutParamsHeight(view, 0);
		}
	}
	
	public void showItem(Object obj){
		int key = obj.hashCode();
		mMapHideIds.delete(key);
		View view = mMapViewToId.getKey(key);
		if(view != null){
			WUtils.setViewLayoutParamsHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}
	
	public boolean isHide(Object obj){
		return mMapHideIds.get(obj.hashCode()) != 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new FrameLayout(parent.getContext());
		}
		FrameLayout fl = (FrameLayout)convertView;
		View v;
		if(fl.getChildCount() <= 0){
			v = super.getView(position, null, fl);
			fl.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}else{
			v = super.getView(position, fl.getChildAt(0), fl);
		}
		
		Object data = getItem(position);
		int key = data.hashCode();
		if(mMapHideIds.get(key) == 0){
			WUtils.setViewLayoutParamsHeight(v, LinearLayout.LayoutParams.WRAP_CONTENT);
		}else{
			WUtils.setViewLayoutParamsHeight(v, 0);
		}
		// Dropping any view still linked to this key and then linking v leaves each key with only
		// the view bound last. The bidirectional put also unlinks v from the key it had before.
		mMapViewToId.removeValue(key);
		mMapViewToId.put(v, key);
		
		return convertView;
	}
}

/*
 * Slides rows to their new places after the wrapped data changes. Each getView call records the
 * view built for a position and the last position its item was shown at. A data change, including
 * one forwarded from the wrapped adapter through the internal observer, turns the recorded views
 * into the previous-layout snapshot. When an item reappears at a different position, the summed
 * heights of the previous views it passed over become a starting translationY that animates back
 * to zero over 300 ms.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.adapter.AdapterWrapper;

import java.util.HashMap;

public class AnimatableAdapterWrapper extends AdapterWrapper{
	
	/**
	 * Views from the layout pass before the last data change, keyed by position; their heights
	 * measure how far a moved item travelled.
	 */
	private SparseArray<View> mMapOldPosToView = new SparseArray<View>();
	private SparseArray<View> mMapPosToView;
	/**
	 * Keyed by the item itself, so equal items share one entry and the last position rendered
	 * wins.
	 */
	private HashMap<Object,Integer> mMapItemToPos = new HashMap<Object, Integer>();
	private DataSetObserver mObserver = new DataSetObserver() {
		
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
	
	private Object mAddItem;
	private boolean mNeedAnim;
	
	public AnimatableAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if(mMapPosToView == null){
			mMapPosToView = new SparseArray<View>();
		}
		mMapPosToView.put(position, v);
		Object item = getItem(position);
		if(item != null){
			Integer old = mMapItemToPos.put(item, position);
			if(old != null){
				int oldPos = old;
				if(oldPos != position){
					final int dis ;
					if(oldPos > position){
						int tempmp = 0;
						// Example: an item moving from position 5 to 2 sums the old views at 4, 3
						// and 2, starts that many pixels lower and slides up; positions with no
						// old view add nothing.
						for(int index = oldPos - 1 ; index >= position ; index--){
							View oldView = mMapOldPosToView.get(index);
							if(oldView != null){
								tempmp += oldView.getHeight();
							}
						}
						dis = tempmp;
						if(dis > 0){
							ObjectAnimator.ofFloat(v, "translationY", dis,0).setDuration(300).start();
						}
					}else{
						int tempmp = 0;
						// Moving down mirrors this: the views from oldPos + 1 through the new
						// position are summed and the row starts that far higher.
						for(int index = oldPos + 1 ; index <= position ; index++){
							View oldView = mMapOldPosToView.get(index);
							if(oldView != null){
								tempmp += oldView.getHeight();
							}
						}
						dis = tempmp;
						if(dis > 0){
							ObjectAnimator.ofFloat(v, "translationY", -dis,0).setDuration(300).start();
						}
					}
				}
			}
		}
		return v;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		superRegisterDataSetObserver(observer);
		// Listening to the wrapped adapter means its own changes also take the snapshot in
		// notifyDataSetChanged.
		getWrappedAdapter().registerDataSetObserver(mObserver);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		superUnregisterDataSetObserver(observer);
		getWrappedAdapter().unregisterDataSetObserver(mObserver);
	}
	
	@Override
	public void notifyDataSetChanged() {
		if(mMapPosToView != null){
			// Swapping instead of clearing keeps the previous pass for comparison, while the next
			// getView starts a fresh map.
			mMapOldPosToView = mMapPosToView;
			mMapPosToView = null;
		}
		super.notifyDataSetChanged();
	}
	
	public void notifyItemAdded(Object item){
		mAddItem = item;
		mNeedAnim = true;
		notifyDataSetChanged();
	}
	
	public static class AnimatableDataSetObserver extends DataSetObserver{
		
		private AnimatableAdapterWrapper mAnimatableAdapter;
		
		public AnimatableDataSetObserver(AnimatableAdapterWrapper adapter) {
			mAnimatableAdapter = adapter;
		}
		
		public void notifyItemAdded(Object item){
			mAnimatableAdapter.notifyItemAdded(item);
		}
		
	}
}

/*
 * Interleaves section rows with the wrapped rows using a row list built in the background. A
 * subclass returns a List of WrapItem from onProcessInBackground, and onPostProcess replaces the
 * row list with it on the UI thread. Every count, type, item and view lookup then reads that list.
 * Section rows get the extra view type and getSectionView; other rows delegate to the wrapped
 * adapter at their stored position.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CalculateSectionAdapterWrapper<T extends CalculateSectionAdapterWrapper.CalculateInfo> 
	extends AsyncableAdapterWrapper{

	/**
	 * Example: wrapped items A and B with list [section S, (A,0), (B,1)] give a count of 3, and
	 * position 1 renders wrapped position 0.
	 */
	List<WrapItem> mWrapItems = new ArrayList<CalculateSectionAdapterWrapper<T>.WrapItem>();
	
	public CalculateSectionAdapterWrapper(BaseActivity activity, ListAdapter wrapped) {
		super(activity, wrapped);
	}

	@Override
	public int getCount() {
		// Stays zero until the first background pass has finished.
		return mWrapItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WrapItem wi = WUtils.getItem(position, mWrapItems);
		return wi.mIsSection ? getSectionView(wi.mCalcualteInfo, position, convertView, parent) : 
			super.getView(wi.mWrapPos, convertView, parent);
	}
	
	@Override
	public Object getItem(int position) {
		WrapItem wi = WUtils.getItem(position, mWrapItems);
		// Plain rows return the item stored when the list was built, not a fresh read from the
		// wrapped adapter.
		return wi == null ? null : wi.mIsSection ? wi.mCalcualteInfo : wi.mWrapItem;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		WrapItem wi = WUtils.getItem(position, mWrapItems);
		return wi.mIsSection ? super.getViewTypeCount() : super.getItemViewType(wi.mWrapPos);
	}
	
	@Override
	protected void onPostProcess(Object param) {
		super.onPostProcess(param);
		mWrapItems.clear();
		// The unchecked cast requires the background result to be a List of WrapItem.
		mWrapItems.addAll((List<CalculateSectionAdapterWrapper<T>.WrapItem>)param);
	}
	
	protected abstract View getSectionView(T ci,int position, View convertView, ViewGroup parent);
	
	protected class WrapItem{
		boolean mIsSection;
		T mCalcualteInfo;
		Object mWrapItem;
		int mWrapPos;
		
		public WrapItem(T ci){
			mIsSection = true;
			mCalcualteInfo = ci;
		}
		
		public WrapItem(Object item,int pos){
			mWrapItem = item;
			mWrapPos = pos;
		}
	}
	
	public interface CalculateInfo{}
}

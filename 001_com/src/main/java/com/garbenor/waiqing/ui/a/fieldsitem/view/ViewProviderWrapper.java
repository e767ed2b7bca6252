/*
 * Wraps another FillItemViewProvider and forwards getView to it unchanged. isSticky is answered by
 * the wrapped provider when it implements InfoItemSticky, and is false otherwise.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;

public class ViewProviderWrapper implements FillItemViewProvider,InfoItemSticky{

	protected FillItemViewProvider mWrapper;
	
	public ViewProviderWrapper(FillItemViewProvider wrapper){
		mWrapper = wrapper;
	}
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		return mWrapper.getView(position, item, convertView, parent, adapter);
	}

	@Override
	public boolean isSticky() {
		// The wrapped provider may not implement InfoItemSticky, hence the instanceof check before
		// casting.
		if(mWrapper instanceof InfoItemSticky){
			return ((InfoItemSticky) mWrapper).isSticky();
		}else{
			return false;
		}
	}

}

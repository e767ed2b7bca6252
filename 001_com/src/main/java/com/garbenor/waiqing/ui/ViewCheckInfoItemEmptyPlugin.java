/*
 * Receives the result of a FillActivity empty-item check and enables or disables the view given at
 * construction to match the flag.
 */
package com.garbenor.waiqing.ui;

import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewCheckInfoItemEmptyPlugin implements FillActivity.CheckInfoItemEmptyEndPlugin{

	private List<View> mCheckInfoItemEmptyViews = new ArrayList<View>();
	
	public ViewCheckInfoItemEmptyPlugin(View v){
		mCheckInfoItemEmptyViews.add(v);
	}
	
	@Override
	public void onHandleCheckInfoItemEmptyEnd(boolean bEnable) {
		for(View v : mCheckInfoItemEmptyViews){
			WUtils.setViewEnable(v, bEnable);
		}
	}
	
	
}

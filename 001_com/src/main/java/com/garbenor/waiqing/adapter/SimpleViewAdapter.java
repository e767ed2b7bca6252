package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

/**
 * One fixed row inflated from a layout, which can be shown or hidden.
 */
public class SimpleViewAdapter extends HideableAdapter{
	
	private View mView;
	
	public SimpleViewAdapter(int layoutId){
		mView = SystemUtils.inflate(XApplication.getApplication(), layoutId);
	}
	
	public View findViewById(int id){
		return mView.findViewById(id);
	}
	
	public View getView(){
		return mView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mView;
	}
}

/*
 * Adapter backed by a single TextView made up front with blue 14 sp text and chainable setters.
 * getView returns that same view for every position and ignores convertView.
 */
package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class SimpleTextViewAdapter extends HideableAdapter{
	
	private TextView mTextView;
	
	public SimpleTextViewAdapter(Context context){
		mTextView = new TextView(context);
		SystemUtils.setTextColorResId(mTextView, R.color.blue);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
	}
	
	public TextView getTextView(){
		return mTextView;
	}
	
	/**
	 * The size is read as sp.
	 */
	public SimpleTextViewAdapter setTextSize(int textSize){
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		return this;
	}
	
	public SimpleTextViewAdapter setText(String text){
		mTextView.setText(text);
		return this;
	}
	
	/**
	 * Arguments are in dp; setPadding(8, 0, 8, 0) gives 8 dp converted to pixels on the left and
	 * right.
	 */
	public SimpleTextViewAdapter setPadding(int left,int top,int right,int bottom){
		Context context = mTextView.getContext();
		mTextView.setPadding(SystemUtils.dipToPixel(context, left), 
				SystemUtils.dipToPixel(context, top), 
				SystemUtils.dipToPixel(context, right), 
				SystemUtils.dipToPixel(context, bottom));
		return this;
	}
	
	public SimpleTextViewAdapter setColorResId(int resId){
		SystemUtils.setTextColorResId(mTextView, resId);
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mTextView;
	}

}

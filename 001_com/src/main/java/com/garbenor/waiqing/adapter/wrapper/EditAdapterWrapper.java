/*
 * Frames each wrapped row together with a delete icon. getView inflates a FrameLayout holding the
 * icon, inserts the wrapped row at index 0 beneath it, and on recycle passes the existing row back
 * as convertView. The icon's tag holds the row's item, so a click hands that item to the
 * OnDelListener. Setters return this for chaining.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class EditAdapterWrapper extends AdapterWrapper implements View.OnClickListener{
	
	private OnDelListener mOnDelListener;
	private EditCallback mEditCallback;
	private int mDelIcon;
	/**
	 * Margin defaults are 6dp and 7dp converted to pixels; the setters take pixel values.
	 */
	private int mRightMargin = SystemUtils.dipToPixel(XApplication.getApplication(), 6); 
	private int mTopMargin = SystemUtils.dipToPixel(XApplication.getApplication(), 7);

	public EditAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
	}
	
	public EditAdapterWrapper setOnDelListener(OnDelListener listener){
		mOnDelListener = listener;
		return this;
	}
	
	public EditAdapterWrapper setDelIcon(int icon){
		mDelIcon = icon;
		return this;
	}
	
	public EditAdapterWrapper setEditCallback(EditCallback ec){
		mEditCallback = ec;
		return this;
	}
	
	public EditAdapterWrapper setRightMargin(int margin){
		mRightMargin = margin;
		return this;
	}
	
	public EditAdapterWrapper setTopMargin(int margin){
		mTopMargin = margin;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_edit);
			ImageView viewDel = (ImageView)convertView.findViewById(R.id.ivDel);
			viewDel.setOnClickListener(this);
			// Zero keeps the image from the layout, and the icon is applied only when the frame is
			// first inflated, so later setDelIcon calls do not reach recycled frames.
			if(mDelIcon != 0){
				viewDel.setImageResource(mDelIcon);
			}
		}
		FrameLayout fl = (FrameLayout)convertView;
		View viewDel = fl.findViewById(R.id.ivDel);
		viewDel.setTag(getItem(position));
		// Without a callback the icon keeps whatever visibility it already had.
		if(mEditCallback != null){
			viewDel.setVisibility(mEditCallback.isShowDelBtn(position) ? View.VISIBLE : View.INVISIBLE);
		}
		if(fl.getChildCount() > 1){
			// The return value is ignored, so the wrapped adapter must update the passed view in
			// place.
			super.getView(position, fl.getChildAt(0), fl);
		}else{
			View child = super.getView(position, null, fl);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
			lp.topMargin = mTopMargin;
			lp.rightMargin = mRightMargin;
			lp.gravity = Gravity.TOP;
			// Index 0 draws the row first, leaving the delete icon drawn above it.
			fl.addView(child, 0, lp);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag was set to the row's item in getView, so this is the item whose icon was tapped.
		Object item = v.getTag();
		if(mOnDelListener != null){
			mOnDelListener.onDelClickListener(item);
		}
	}
	
	public interface OnDelListener{
		public void onDelClickListener(Object item);
	}
	
	public interface EditCallback{
		public boolean isShowDelBtn(int position);
	}
	
	public static class SimpleEditCallback implements EditCallback{

		@Override
		public boolean isShowDelBtn(int position) {
			return false;
		}
		
	}
	
}

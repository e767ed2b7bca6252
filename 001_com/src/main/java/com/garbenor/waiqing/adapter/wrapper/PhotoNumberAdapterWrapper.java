/*
 * Caps how many rows of a wrapped adapter are shown and overlays a count label on the first row.
 * getCount limits the rows, while getView places each wrapped row under a centered white-on-dark
 * TextView pinned to the bottom of a FrameLayout.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class PhotoNumberAdapterWrapper extends AdapterWrapper{

	private int mLimitShowCount;
	
	public PhotoNumberAdapterWrapper(ListAdapter listAdapter) {
		super(listAdapter);
	}
	
	public PhotoNumberAdapterWrapper setLimitShowCount(int limit){
		mLimitShowCount = limit;
		return this;
	}
	
	@Override
	public int getCount() {
		int realCount = super.getCount();
		// A limit of 0 or less leaves the count unchanged; with a limit of 3 and 9 items, 3 rows
		// are shown.
		if(mLimitShowCount > 0){
			realCount = Math.min(mLimitShowCount, realCount);
		}
		return realCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FrameLayout fl;
		if(convertView == null){
			fl = new FrameLayout(parent.getContext());
			
			TextView tvNum = new TextView(parent.getContext());
			tvNum.setId(R.id.tvNum);
			tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			tvNum.setTextColor(0xffffffff);
			tvNum.setGravity(Gravity.CENTER);
			tvNum.setBackgroundColor(0xbb000000);
			tvNum.setPadding(0, WUtils.dipToPixel(2), 0, WUtils.dipToPixel(2));
			
			fl.addView(tvNum,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
			
			convertView = fl;
		}
		fl = (FrameLayout)convertView;
		TextView tvNum = (TextView)fl.findViewById(R.id.tvNum);
		// A fresh container holds only the label, so inserting the row at index 0 makes the label
		// child 1, which FrameLayout draws above the row.
		if(fl.getChildCount() <= 1){
			View view = super.getView(position, null, fl);
			fl.addView(view, 0,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			super.getView(position, fl.getChildAt(0), fl);
		}
		if(position == 0){
			tvNum.setVisibility(View.VISIBLE);
			// super.getCount() bypasses the cap, so with a limit of 3 and 9 items the label is
			// formatted with 9.
			tvNum.setText(WUtils.getString(R.string.photo_num, super.getCount()));
		}else{
			tvNum.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}

/*
 * Wraps each row of another adapter in a vertical LinearLayout with a divider line under it, using
 * 12dp of side padding by default. The padding goes either on the whole container or, with
 * setJustLinePadding(true), only as margins on the line; this choice is read only when a container
 * is created. getView then decides per position whether the line shows and, in last-line mode,
 * which background selector the container uses.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class PaddingLineAdapterWrapper extends AdapterWrapper{

	private boolean mLastLineNoPadding,mHideLastLine,mJustLinePadding;
	private int mPaddingLeft,mPaddingRight;
	
	public PaddingLineAdapterWrapper(ListAdapter listAdapter) {
		this(listAdapter,WUtils.dipToPixel(12));
	}
	
	public PaddingLineAdapterWrapper(ListAdapter listAdapter,int padding) {
		super(listAdapter);
		mLastLineNoPadding = false;
		mHideLastLine = true;
		mPaddingLeft = padding;
		mPaddingRight = padding;
	}
	
	public PaddingLineAdapterWrapper setHideLastLine(boolean bHide){
		mHideLastLine = bHide;
		return this;
	}
	
	public PaddingLineAdapterWrapper setLastLineOnPadding(boolean b){
		mLastLineNoPadding = b;
		return this;
	}
	
	public PaddingLineAdapterWrapper setJustLinePadding(boolean b){
		mJustLinePadding = b;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout ll;
		if(convertView == null){
			ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			View v = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
			LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(mJustLinePadding){
				lpLine.leftMargin = mPaddingLeft;
				lpLine.rightMargin = mPaddingRight;
			}else{
				ll.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
			}
			ll.addView(v,lpLine);
			
			convertView = ll;
		}
		ll = (LinearLayout)convertView;
		
		// A fresh container holds only the line, so the new row is inserted at index 0, above it.
		// With two children, the row at index 0 is reused and the line is always child 1.
		if(ll.getChildCount() > 1){
			super.getView(position, ll.getChildAt(0), ll);
		}else{
			View v = super.getView(position, null, ll);
			ll.addView(v, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		View viewLine = ll.getChildAt(1);
		if(mLastLineNoPadding){
			// With 5 rows, position 4 has its line gone and takes the selector_list_item_bg
			// background. Positions 0 to 3 keep the line and the no-separator background.
			viewLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			if(position == getCount() - 1){
				ll.setBackgroundResource(R.drawable.selector_list_item_bg);
			}else{
				ll.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			}
			if(!mJustLinePadding){
				ll.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
			}
		}else if(mHideLastLine){
			viewLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		}else{
			viewLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}

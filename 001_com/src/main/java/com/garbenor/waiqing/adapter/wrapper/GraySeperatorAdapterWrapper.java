/*
 * Wraps each row of another list adapter in a vertical LinearLayout together with a 10dp gray
 * separator, placed below the row by default or above it with setTopGray(true). The chained
 * setters store options that getView reads on each bind. getContentViewChildPos gives the child
 * index of the wrapped row, so that insertion and reuse use the same index.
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

public class GraySeperatorAdapterWrapper extends AdapterWrapper{

	private boolean mTopGray,mHandleContentView = true,mAutoPadding;
	private int mContentBackgroundResId = R.drawable.gen_list_withe;
	private int mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;
	
	public GraySeperatorAdapterWrapper(ListAdapter listAdapter) {
		super(listAdapter);
	}
	
	public GraySeperatorAdapterWrapper setHandleContentView(boolean b){
		mHandleContentView = b;
		return this;
	}
	
	public GraySeperatorAdapterWrapper setTopGray(boolean b){
		mTopGray = b;
		return this;
	}
	
	public GraySeperatorAdapterWrapper setAutoPadding(boolean b){
		mAutoPadding = b;
		// A value of -1 in mPaddingLeft marks the padding as not yet captured; getView fills all
		// four values from the first content view it builds.
		if(b){
			mPaddingLeft = -1;
		}
		return this;
	}
	
	public GraySeperatorAdapterWrapper setContentBackgroundResId(int resId){
		mContentBackgroundResId = resId;
		return this;
	}
	
	public GraySeperatorAdapterWrapper setPadding(int left,int top,int right,int bottom){
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10)));
			convertView = ll;
		}
		LinearLayout ll = (LinearLayout)convertView;
		final View v;
		// A fresh container holds only the separator, so the wrapped adapter builds a new row.
		// Otherwise the row at the content index is passed back to it for reuse.
		if(ll.getChildCount() <= 1){
			v = super.getView(position, null, ll);
			if(mHandleContentView){
				if(mAutoPadding && mPaddingLeft == -1){
					mPaddingLeft = v.getPaddingLeft();
					mPaddingTop = v.getPaddingTop();
					mPaddingRight = v.getPaddingRight();
					mPaddingBottom = v.getPaddingBottom();
				}
				v.setBackgroundResource(mContentBackgroundResId);
				if(mAutoPadding){
					v.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
				}
			}
			ll.addView(v, getContentViewChildPos(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			v = super.getView(position, ll.getChildAt(getContentViewChildPos()), ll);
		}
		if(mHandleContentView){
			if(!mAutoPadding){
				// Without auto padding, the last row keeps the bottom padding and every other row
				// gets 0. For example, with 5 rows, positions 0 to 3 lose their bottom padding.
				if(position == getCount() - 1){
					v.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
				}else{
					v.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, 0);
				}
			}
		}
		
		return convertView;
	}
	
	private int getContentViewChildPos(){
		return mTopGray ? 1 : 0;
	}
}

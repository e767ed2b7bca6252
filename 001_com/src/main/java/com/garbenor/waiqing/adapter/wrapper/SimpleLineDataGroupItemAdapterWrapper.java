/*
 * Wraps each row of another adapter in a vertical LinearLayout that ends with a dotted line and a
 * 10dp gray block, and shows exactly one of the two per row. A DataGroupSeperatorProvider decides
 * per position whether the row ends a group. Such rows get the gray block, a separator background
 * and a fixed padding, while other rows get the dotted line. A BackgroundProvider, when set,
 * replaces the two default background drawables.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.DottedLineView;
import com.garbenor.waiqing_core.R;

public class SimpleLineDataGroupItemAdapterWrapper extends AdapterWrapper{

	public static interface DataGroupSeperatorProvider{
		public boolean showSeperator(int position);
	}
	
	public static interface BackgroundProvider{
		public void onSetBackgroundSeperatorVisible(View view);
		public void onSetBackgroundSeperatorGone(View view);
	}
	
	private DataGroupSeperatorProvider mSeperatorProvider;
	/**
	 * A value of -1 in mPaddingLeft marks the padding as not yet captured from a row.
	 */
	private int mPaddingLeft = -1,mPaddingTop,mPaddingRight,mPaddingBottom;
	private BackgroundProvider mBackgroundProvider;
	
	public SimpleLineDataGroupItemAdapterWrapper(ListAdapter listAdapter) {
		this(listAdapter,new SimpleDataGroupSeperatorProvider(listAdapter));
	}

	public SimpleLineDataGroupItemAdapterWrapper(ListAdapter listAdapter,DataGroupSeperatorProvider provider) {
		super(listAdapter);
		mSeperatorProvider = provider;
	}
	
	public SimpleLineDataGroupItemAdapterWrapper setBackgroundProvider(BackgroundProvider p){
		mBackgroundProvider = p;
		return this;
	}
	
	/**
	 * Separator rows take the gen_list_withe drawable and other rows a plain opaque white color,
	 * in place of the two default selector drawables.
	 */
	public static class NoPressStateBackgroundProvider implements BackgroundProvider{

		@Override
		public void onSetBackgroundSeperatorVisible(View view) {
			view.setBackgroundResource(R.drawable.gen_list_withe);
		}

		@Override
		public void onSetBackgroundSeperatorGone(View view) {
			view.setBackgroundColor(0xffffffff);
		}
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			DottedLineView dlv = new DottedLineView(parent.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = WUtils.dipToPixel(12);
			lp.rightMargin = WUtils.dipToPixel(12);
			ll.addView(dlv, lp);
			
			View grayView = SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10));
			ll.addView(grayView, lp);
			
			convertView = ll;
		}
		LinearLayout ll = (LinearLayout)convertView;
		View v;
		// Children 1 and 2 are the dotted line and the gray block, so fewer than 3 children means
		// there is no row yet. The new row is inserted at index 0.
		if(ll.getChildCount() < 3){
			v = super.getView(position, null, ll);
			ll.addView(v, 0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			v = super.getView(position, ll.getChildAt(0), ll);
		}
		if(mSeperatorProvider.showSeperator(position)){
			// The paddings of the first separator row bound are kept and reapplied to every later
			// separator row after its background is set.
			if(mPaddingLeft == -1){
				mPaddingLeft = v.getPaddingLeft();
				mPaddingTop = v.getPaddingTop();
				mPaddingRight = v.getPaddingRight();
				mPaddingBottom = v.getPaddingBottom();
			}
			if(mBackgroundProvider == null){
				v.setBackgroundResource(R.drawable.selector_list_item_bg);
			}else{
				mBackgroundProvider.onSetBackgroundSeperatorVisible(v);
			}
			v.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			ll.getChildAt(1).setVisibility(View.GONE);
			ll.getChildAt(2).setVisibility(View.VISIBLE);
		}else{
			if(mBackgroundProvider == null){
				v.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			}else{
				mBackgroundProvider.onSetBackgroundSeperatorGone(v);
			}
			ll.getChildAt(1).setVisibility(View.VISIBLE);
			ll.getChildAt(2).setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public static class SimpleDataGroupSeperatorProvider implements DataGroupSeperatorProvider{

		/**
		 * Counts come from the adapter given here, which is the same one the wrapper wraps when
		 * the one-argument constructor is used.
		 */
		ListAdapter mAdapterWrapper;
		
		public SimpleDataGroupSeperatorProvider(ListAdapter adaperWrapper){
			mAdapterWrapper = adaperWrapper;
		}
		
		@Override
		public boolean showSeperator(int position) {
			// Only the last row of the wrapped adapter ends a group. With 4 items, position 3
			// shows the gray block and positions 0 to 2 show the dotted line.
			return position == mAdapterWrapper.getCount() - 1;
		}
		
	}
}

/*
 * Optionally puts a clickable back-to-previous-level row above the wrapped rows. While the flag is
 * on, position 0 is that row, with a null item and its own view type, and every other position
 * maps to the wrapped position one lower. While it is off, positions pass straight through.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class BackPrevLevelAdapterWrapper extends AdapterWrapper{
	
	private View.OnClickListener mListener;
	private boolean mShowBackPrevView;

	public BackPrevLevelAdapterWrapper(ListAdapter wrapped,View.OnClickListener listener) {
		super(wrapped);
		mListener = listener;
	}
	
	public void setShowBackPrevView(boolean bShow){
		// Notifies only on a real change, so repeated calls with the same value trigger no
		// refresh.
		if(mShowBackPrevView != bShow){
			mShowBackPrevView = bShow;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// Example: three wrapped rows with the back row shown give a count of four, and position 2
		// reads wrapped position 1.
		return mShowBackPrevView ? super.getCount() + 1 : super.getCount();
	}
	
	@Override
	public int getViewTypeCount() {
		// The extra type is counted even while the row is hidden, so the type count stays the same
		// whether or not the row is shown.
		return super.getViewTypeCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mShowBackPrevView ? position == 0 ? null : super.getItem(position - 1) : super.getItem(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		return mShowBackPrevView ? position == 0 ? super.getViewTypeCount() : super.getItemViewType(position - 1) :
			super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(mShowBackPrevView){
			if(position == 0){
				// A recycled view for position 0 can only be an earlier back row, since that type
				// is unique, so its setup, including the click listener, is done once.
				if(convertView == null){
					TextView tv = new TextView(parent.getContext());
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setCompoundDrawablePadding(WUtils.dipToPixel(1));
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_organization_back, 0, 0, 0);
					tv.setMinHeight(WUtils.dipToPixel(60));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setOnClickListener(mListener);
					tv.setText(R.string.back_prev_level);
					tv.setBackgroundResource(R.drawable.selector_list_item_bg);
					SystemUtils.setPaddingLeft(tv, WUtils.dipToPixel(8));
					convertView = tv;
				}
				view = convertView;
			}else{
				view = super.getView(position - 1, convertView, parent);
			}
		}
		else{
			view = super.getView(position, convertView, parent);
		}
		return view;
	}
}

/*
 * Packs the wrapped adapter's items into rows of mColumnNum equal-width cells. getView makes or
 * reuses a horizontal LinearLayout and fills column c of row r with the wrapped view for index
 * r*columns + c. It reuses a child only if it was made for the same view type, and pads the last
 * row with invisible placeholders. The setters don't notify observers, so their values take effect
 * when rows are next drawn.
 */
package com.garbenor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays the wrapped adapter's rows out as a grid: each row of this adapter holds columnNum cells
 * of equal width. A cell click reports the cell's position in the wrapped adapter, and getItem
 * takes that position.
 */
public class GridAdapterWrapper extends AdapterWrapper implements View.OnClickListener{
	
	public static interface OnGridItemClickListener{
		public void onGridItemClicked(GridAdapterWrapper gaw,View v,int position);
	}
	
	/**
	 * View tag keys for a cell's wrapped index and view type, read back by onClick and by reuse in
	 * getView.
	 */
	private static final int TAG_POSITION = 0x7f5f0001;
	private static final int TAG_TYPE = 0x7f5f0002;
	
	private int mColumnNum;
	private int mGridLayoutId;
	private int mHorizontalSpace;
	private int mVerticalSpace;
	private int mPadding;
	private OnGridItemClickListener mOnGridItemClickListener;

	public GridAdapterWrapper(ListAdapter wrapped,int columnNum) {
		super(wrapped);
		// A column count of zero or less becomes 1.
		mColumnNum = columnNum > 0 ? columnNum : 1;
	}
	
	/**
	 * A layout whose root is the LinearLayout that holds one row's cells.
	 */
	public GridAdapterWrapper setGridLayoutId(int layoutId){
		mGridLayoutId = layoutId;
		return this;
	}
	
	public GridAdapterWrapper setHorizontalSpace(int space){
		mHorizontalSpace = space;
		return this;
	}
	
	public GridAdapterWrapper setVerticalSpace(int space){
		mVerticalSpace = space;
		return this;
	}
	
	/**
	 * Space around the whole grid.
	 */
	public GridAdapterWrapper setPadding(int padding){
		mPadding = padding;
		return this;
	}
	
	public GridAdapterWrapper setOnGridItemClickListener(OnGridItemClickListener listener){
		mOnGridItemClickListener = listener;
		return this;
	}
	
	public int getColumnNum(){
		return mColumnNum;
	}
	
	public int getWrappedCount(){
		return super.getCount();
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one item.
		return (count + mColumnNum - 1) / mColumnNum;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Every row is the same LinearLayout, so there is one view type; cell types are tracked
		// through TAG_TYPE instead.
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable as a whole; clicks reach the cells through onClick.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		if(convertView == null){
			if(mGridLayoutId != 0){
				row = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(mGridLayoutId, parent, false);
			}else{
				row = new LinearLayout(parent.getContext());
			}
			row.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			row = (LinearLayout)convertView;
		}
		final int rowCount = getCount();
		// The first row gets the outer padding on top and the last row gets it on the bottom.
		// Other rows get only the vertical space on top.
		row.setPadding(mPadding, position == 0 ? mPadding : mVerticalSpace, 
				mPadding, position == rowCount - 1 ? mPadding : 0);
		
		final int wrappedCount = super.getCount();
		final int begin = position * mColumnNum;
		for(int column = 0;column < mColumnNum;++column){
			int index = begin + column;
			View old = column < row.getChildCount() ? row.getChildAt(column) : null;
			View cell;
			if(index < wrappedCount){
				int type = super.getItemViewType(index);
				// A child is passed on as convertView only if it holds the same wrapped view type;
				// otherwise the wrapped adapter makes a fresh view.
				View recycle = old != null && Integer.valueOf(type).equals(old.getTag(TAG_TYPE)) ? old : null;
				cell = super.getView(index, recycle, row);
				cell.setTag(TAG_TYPE, type);
				cell.setTag(TAG_POSITION, index);
				cell.setVisibility(View.VISIBLE);
				if(mOnGridItemClickListener != null){
					cell.setOnClickListener(this);
				}else{
					cell.setOnClickListener(null);
					cell.setClickable(false);
				}
			}else{
				// An empty cell keeps the widths of the cells before it.
				cell = old != null && old.getTag(TAG_TYPE) == null ? old : new View(parent.getContext());
				// A null TAG_TYPE marks a placeholder, so a later fill never hands it to the
				// wrapped adapter.
				cell.setTag(TAG_TYPE, null);
				cell.setVisibility(View.INVISIBLE);
			}
			// A new cell replaces the old child at the same column, which keeps the columns in
			// order.
			if(cell != old){
				if(old != null){
					row.removeViewAt(column);
				}
				row.addView(cell, column);
			}
			// Zero width with weight 1 gives every column the same share of the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = column == 0 ? 0 : mHorizontalSpace;
			cell.setLayoutParams(lp);
		}
		// Removes extra children, such as those of a recycled row that held more cells.
		while(row.getChildCount() > mColumnNum){
			row.removeViewAt(row.getChildCount() - 1);
		}
		return row;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag(TAG_POSITION);
		if(mOnGridItemClickListener != null && tag != null){
			// The position is the wrapped index: row 2, column 1 with 3 columns is 7.
			mOnGridItemClickListener.onGridItemClicked(this, v, (Integer)tag);
		}
	}
}

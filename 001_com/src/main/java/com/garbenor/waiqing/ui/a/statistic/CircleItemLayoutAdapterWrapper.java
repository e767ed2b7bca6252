/*
 * Lays out the wrapped adapter's items four to a row, with equal-width cells. Each wrapper
 * position is one horizontal LinearLayout holding up to four item views. Recycled rows rebind
 * their existing children in place. Slots past the last item are filled with invisible or
 * placeholder views.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;

public class CircleItemLayoutAdapterWrapper extends AdapterWrapper {

	public CircleItemLayoutAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// Counts rows rounded up: 10 items give 2 + 1 = 3 rows, and 0 items give 0.
		return (count/4) + (count%4>0 ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(WUtils.dipToPixel(2), 0, WUtils.dipToPixel(2), WUtils.dipToPixel(5));
			convertView = ll;
		}
		LinearLayout ll = (LinearLayout)convertView;
		
		int count = super.getCount();
		// With fewer than four items the single row has that many columns and no spacing. For
		// example, 3 items fill one row of 3 with space 0, while 10 items use 4 columns and row 2
		// starts at item 8.
		int columnCount = count > 4 ? 4 : count;
		int start = columnCount * position ;
		int space = count >= 4 ? WUtils.dipToPixel(6) : 0;
		for(int i=0;i<columnCount;++i){
			int realPos = start + i;
			if(realPos < count){
				View v = ll.getChildAt(i);
				// A placeholder left in this slot by an earlier short row is removed and replaced
				// with a real item view.
				if(v != null && v instanceof EmptyView){
					ll.removeViewAt(i);
					v = null;
				}
				if(v == null){
					v = super.getView(realPos, null, ll);
					v.setLayoutParams(generateLayoutParams(i));
					ll.addView(v,i);
				}else{
					// The existing cell is rebound in place and the returned view is ignored, so
					// the wrapped adapter must bind into the view it is given.
					super.getView(realPos, v, ll);
				}

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
				lp.leftMargin = space;
				// Every cell gets a left margin and only the last column also gets a right margin,
				// so gaps stay even across the row.
				if(i == columnCount - 1){
					lp.rightMargin = lp.leftMargin;
				}else{
					lp.rightMargin = 0;

				}
				v.setLayoutParams(lp);
			}else if(position > 0){
				// Pad the last row so its cells keep the same width as full rows
				View child = ll.getChildAt(i);
				if(child == null){
					LinearLayout.LayoutParams lp = generateLayoutParams(i);
					lp.leftMargin = space;
					if(i == columnCount - 1){
						lp.rightMargin = lp.leftMargin;
					}
					
					// The one-pixel height lets the placeholder take its weighted width without
					// making the row taller.
					lp.height = 1;
					ll.addView(new EmptyView(parent.getContext()), lp);
				}else{
					child.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}
	
	private static class EmptyView extends View{

		public EmptyView(Context context) {
			super(context);
		}
		
	}

	protected LinearLayout.LayoutParams generateLayoutParams(int index){
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}
}

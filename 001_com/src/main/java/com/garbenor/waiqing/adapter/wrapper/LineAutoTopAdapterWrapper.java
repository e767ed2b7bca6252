/*
 * Supplies the top view for AutoTopAdapterWrapper as a single line drawable inside a FrameLayout
 * with 8dp bottom padding.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LineAutoTopAdapterWrapper extends AutoTopAdapterWrapper{

	public LineAutoTopAdapterWrapper(ListAdapter listAdapter) {
		super(listAdapter);
	}

	@Override
	public View getTopView(View convertView, ViewGroup parent) {
		// The container is built only when nothing is recycled. A recycled view is returned
		// unchanged because it holds no per-call state.
		if(convertView == null){
    		FrameLayout fl = new FrameLayout(parent.getContext());
    		fl.setPadding(0, 0, 0, WUtils.dipToPixel(8));
    		ImageView iv = new ImageView(parent.getContext());
    		iv.setBackgroundResource(R.drawable.gen_list_line);
    		fl.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
    		convertView = fl;
    	}
    	return convertView;
	}
}

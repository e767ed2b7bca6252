/*
 * Variant of the gray separator wrapper that puts the wrapped provider's view after the layout's
 * first child instead of before it. Child index 1 is taken as the wrapped view. When it is
 * missing, the view is created and appended with match-parent width and wrap-content height;
 * otherwise it is passed back for rebinding.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

public class TopGraySeperatorViewProviderWrapper extends GraySeperatorViewProviderWrapper{
	
	public TopGraySeperatorViewProviderWrapper(InfoItemAdapter.FillItemViewProvider provider){
		super(provider);
	}
	
	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_gray_seperator_wrap);
		}
		LinearLayout ll = (LinearLayout)convertView;
		
		View v = ll.getChildAt(1);
		if(v == null){
			v = getWrapViewProvider().getView(position, item, null, ll, adapter);
			ll.addView(v, new LinearLayout.LayoutParams(-1, -2));
		}else{
			getWrapViewProvider().getView(position, item, v, ll, adapter);
		}
		return convertView;
	}
	
}

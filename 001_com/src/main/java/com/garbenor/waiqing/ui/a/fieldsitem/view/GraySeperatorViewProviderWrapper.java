/*
 * Wraps another row provider and places its view as the first child of the inflated
 * fields_gray_seperator_wrap layout. When the layout has at most one child, the wrapped view is
 * treated as absent. It is then created and inserted at index 0 with match-parent width and
 * wrap-content height. On reuse, the existing first child goes back to the wrapped provider for
 * rebinding.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

public class GraySeperatorViewProviderWrapper implements InfoItemAdapter.FillItemViewProvider,InfoItemAdapter.BlankChecker{
	private InfoItemAdapter.FillItemViewProvider	mProviderWrapper;
	
	public GraySeperatorViewProviderWrapper(InfoItemAdapter.FillItemViewProvider provider){
		mProviderWrapper = provider;
	}
	
	public InfoItemAdapter.FillItemViewProvider getWrapViewProvider(){
		return mProviderWrapper;
	}
	
	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_gray_seperator_wrap);
		}
		LinearLayout ll = (LinearLayout)convertView;
		if(ll.getChildCount() <= 1){
			View v = mProviderWrapper.getView(position, item, null, ll, adapter);
			ll.addView(v, 0, new LinearLayout.LayoutParams(-1, -2));
		}else{
			mProviderWrapper.getView(position, item, ll.getChildAt(0), ll, adapter);
		}
		return convertView;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two wrappers compare equal when their wrapped providers do, so equality follows the
		// inner provider rather than wrapper identity.
		return this == o ? true : o != null && o instanceof GraySeperatorViewProviderWrapper 
				? ((GraySeperatorViewProviderWrapper)o).mProviderWrapper.equals(mProviderWrapper)
				: false;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adpater, InfoItemAdapter.InfoItem ii, int position) {
		return false;
	}
	
}

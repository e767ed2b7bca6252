/*
 * Turns grid-item clicks from GridAdapterWrapper into AdapterView.OnItemClickListener calls. For
 * each click it builds a temporary AdapterView whose getAdapter returns the wrapped adapter and
 * whose getTag returns the tag of the nearest AdapterView above the clicked view. The listener is
 * then called with that view and an id of 0.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garbenor.adapter.GridAdapterWrapper;

public class WrapItemClickGridItemClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	private AdapterView.OnItemClickListener mListener;
	
	public WrapItemClickGridItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onGridItemClicked(final GridAdapterWrapper gaw, final View v, int position) {
		final AdapterView<BaseAdapter> av = new AdapterView<BaseAdapter>(v.getContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public BaseAdapter getAdapter() {return (BaseAdapter)gaw.getWrappedAdapter();}
			@Override
			public void setAdapter(BaseAdapter adapter) {}
			@Override
			public View getSelectedView() {return null;}
			@Override
			public void setSelection(int position) {}
		
			@Override
			public Object getTag(){
				ViewParent vp = v.getParent();
				while(vp != null && !(vp instanceof AdapterView<?>)){
					vp = vp.getParent();
				}
				// Walks up the parent chain from the clicked view. If no AdapterView is found, the
				// temporary view's own tag is returned.
				return vp != null ? ((AdapterView<?>)vp).getTag() : super.getTag();
			}
		};
		// The id argument is always 0, so listeners must rely on position rather than id.
		mListener.onItemClick(av, v, position, 0);
	}
}

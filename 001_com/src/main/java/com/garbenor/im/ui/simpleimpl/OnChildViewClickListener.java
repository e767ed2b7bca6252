package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Told of a click on a view inside a list row.
 */
public interface OnChildViewClickListener {
	
	public void onChildViewClicked(BaseAdapter adapter,Object item,int viewId,View v);
}

/*
 * Stacks its child updaters vertically inside a padded container. The container's background
 * defaults to a list-item selector and can be replaced before the views are created.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class SimpleViewUpdaterGroup extends ViewUpdaterGroup{

	private int mBgResId = R.drawable.selector_list_item_bg;
	
	public SimpleViewUpdaterGroup(List<ViewUpdater> listViewUpdaters) {
		super(listViewUpdaters);
	}
	
	public SimpleViewUpdaterGroup setBackgroundResId(int resId){
		mBgResId = resId;
		return this;
	}

	@Override
	public ViewGroup onCreateViewGroup(ViewGroup parentView) {
		LinearLayout ll = new LinearLayout(parentView.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(mBgResId);
		// The children cannot take focus, so focus stays with the container itself.
		ll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		int padding = WUtils.dipToPixel(15);
		// Left padding is 10dp; top, right and bottom are 15dp each.
		ll.setPadding(WUtils.dipToPixel(10), padding, padding, padding);
		return ll;
	}

	@Override
	public LayoutParams onCreateLayoutParams(ViewUpdaterManager manager,ViewUpdater viewUpdater) {
		// Each child fills the container's width and takes its own height.
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
}

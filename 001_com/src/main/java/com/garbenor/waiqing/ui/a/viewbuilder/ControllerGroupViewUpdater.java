/*
 * Lays out its child updaters side by side in one horizontal row. The row has a minimum height,
 * centers its children vertically and sits on a drawable background. Each child gets an equal
 * share of the width.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class ControllerGroupViewUpdater extends ViewUpdaterGroup{

	private int mMinHeight = WUtils.dipToPixel(40);
	
	public ControllerGroupViewUpdater(List<ViewUpdater> listViewUpdaters) {
		super(listViewUpdaters);
	}
	
	/**
	 * Only read in onCreateViewGroup, so it must be set before the row is built; returns this for
	 * chaining.
	 */
	public ControllerGroupViewUpdater setHeight(int height){
		mMinHeight = height;
		return this;
	}

	@Override
	public ViewGroup onCreateViewGroup(ViewGroup parentView) {
		LinearLayout ll = new LinearLayout(parentView.getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setMinimumHeight(mMinHeight);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setBackgroundResource(R.drawable.gen_list_withe);
		return ll;
	}

	@Override
	public LayoutParams onCreateLayoutParams(ViewUpdaterManager manager,ViewUpdater viewUpdater) {
		// A width of zero with weight 1 splits the row evenly: three children each get a third.
		return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
	}

}

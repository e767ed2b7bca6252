/*
 * Adds one divider, inflated from a layout into the current parent, and leaves it unchanged
 * whenever the row is rebound.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;

import com.garbenor.waiqing_core.R;

public class SeperatorViewUpdater implements ViewUpdater{

	@Override
	public View onCreateView(ViewUpdaterManager manager) {
		return manager.inflate(R.layout.seperator_list_gray);
	}

	@Override
	public void onUpdateView(ViewUpdaterManager manager, View convertView) {
	}

}

package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;

/**
 * One part of a list row: creates its view once and binds it to each item.
 */
public interface ViewUpdater{
	public View onCreateView(ViewUpdaterManager manager);
	public void onUpdateView(ViewUpdaterManager manager,View convertView);
}

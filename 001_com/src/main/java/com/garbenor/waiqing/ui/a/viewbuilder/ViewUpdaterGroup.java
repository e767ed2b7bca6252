/*
 * Lets a set of updaters act as a single updater. It owns a nested manager that builds and rebinds
 * its children inside a container supplied by the subclass. It passes along the outer manager's
 * adapter, position and item, and uses the outer parent view during creation.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ViewUpdaterGroup implements ViewUpdater,ViewUpdaterManager.ViewParentProvider{

	private ViewUpdaterManager mViewUpdaterManager;
	
	public ViewUpdaterGroup(List<ViewUpdater> listViewUpdaters) {
		mViewUpdaterManager = new ViewUpdaterManager(listViewUpdaters)
			.setViewParentProvider(this);
	}

	@Override
	public View onCreateView(ViewUpdaterManager manager) {
		return mViewUpdaterManager.createView(manager.getAdapter(), manager.getPosition(), manager.getItem(), manager.getViewParent());
	}

	@Override
	public void onUpdateView(ViewUpdaterManager manager, View convertView) {
		// The cast requires convertView to be the ViewGroup that onCreateView returned.
		mViewUpdaterManager.updateView(manager.getAdapter(), manager.getPosition(), manager.getItem(), (ViewGroup)convertView);
	}

}

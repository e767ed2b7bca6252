/*
 * List adapter for CollectReport rows that hands every row's view creation and binding to one
 * ViewUpdaterManager.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.library.R;
import com.garbenor.waiqing.ui.a.viewbuilder.SimpleViewUpdaterGroup;
import com.garbenor.waiqing.ui.a.viewbuilder.TextPicVoiceViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;

import java.util.ArrayList;
import java.util.List;

public class CollectReportAdapter extends SetBaseAdapter<CollectReport>{

	ViewUpdaterManager mViewUpdaterManager;
	
	public CollectReportAdapter() {
		// vps holds a single group, and vus fixes the order within that group: text, pictures and
		// voice first, then location, then time. The whole group shares the white list background.
		List<ViewUpdater> vps = new ArrayList<ViewUpdater>();
		List<ViewUpdater> vus = new ArrayList<ViewUpdater>();
		vus.add(new TextPicVoiceViewUpdater());
		vus.add(new LocationViewUpdater());
		vus.add(new TimeViewUpdater());
		SimpleViewUpdaterGroup updaterGroup = new SimpleViewUpdaterGroup(vus);
		updaterGroup.setBackgroundResId(R.drawable.gen_list_withe);
		vps.add(updaterGroup);
		mViewUpdaterManager = new ViewUpdaterManager(vps);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Delegates fully, so row layout and recycling are decided by the updaters built in the
		// constructor.
		return mViewUpdaterManager.getView(this, position, convertView, parent);
	}
}

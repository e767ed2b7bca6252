/*
 * Customizes a clustered map of SubordinateLocation markers. The filter set on attach passes only
 * records whose status type is "1". A cluster holding a single user whose status shows a time-ago
 * gets a small white-text title stacked above the default marker view, with the text derived from
 * the seconds value returned by getTimeAgo.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class OffLineMapViewWithMarkerClusterPlugin extends MapViewWithMarkerClusterPlugin{


	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		setFilter(new SubordinateLocationFilter<SubordinateLocation>(0) {
			@Override
			public boolean accept(SubordinateLocation sl) {
				return sl instanceof SubordinateLocation 
						&& sl != null
						&& "1".equals(sl.subordinate.statu.type);
			}
		});
	}
	
	@Override
	protected View createMarkerView(MarkerCluster<SubordinateLocation> markerCluster) {
		View view = super.createMarkerView(markerCluster);
		LinearLayout markerview = new LinearLayout(mActivity);
		markerview.setGravity(Gravity.CENTER_HORIZONTAL);
		markerview.setOrientation(LinearLayout.VERTICAL);
		
		// This is the same single-user, time-ago condition that
		// OffLineMapViewMarkerDetailPluginWithTextView checks before shifting its detail view.
		if(markerCluster.includeUsers.size() == 1 && markerCluster.showUser.subordinate.statu.showTimeAgo()){
			createTitle(markerview,markerCluster.showUser.subordinate.statu.getTimeAgo());
		}		
		
		// The base marker view is added after any title, so in the vertical layout the title sits
		// above it.
		markerview.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return markerview;
	}
	
	protected void createTitle(LinearLayout markerview,int time){
		FrameLayout titlebg = new FrameLayout(mActivity);
		titlebg.setBackgroundResource(R.drawable.track_map2_user_ab_min);
		TextView title = new TextView(mActivity);
		title.setText(getOffWorkTime(time));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
		titlebg.addView(title);
		LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titlelp.leftMargin = SystemUtils.dipToPixel(mActivity, 3);
		titlelp.rightMargin = titlelp.leftMargin;
		// The negative bottom margin makes the title overlap the marker view by 5 dp.
		titlelp.bottomMargin = -SystemUtils.dipToPixel(mActivity, 5);
		
		markerview.addView(titlebg, titlelp);
	}
	
	/**
	 * time is in seconds and is truncated: 0 gives an empty title, 150 gives 2 minutes and 7300
	 * gives 2 hours.
	 */
	protected String getOffWorkTime(int time){
		String timestr = "";
		if(time == 0){
			timestr = "";
		}else if(time < 3600){
			timestr = WUtils.getString(R.string.locus_realtimereview_minuteago, time/60);
		}else{
			timestr = WUtils.getString(R.string.locus_realtimereview_hourago, time/3600);
		}
		return timestr;
	}
		
}

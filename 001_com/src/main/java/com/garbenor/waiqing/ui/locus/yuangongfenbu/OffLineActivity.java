/*
 * Shows subordinates on a map, with the screen built from plugins registered in onCreate. These
 * cover refresh, zoom controls, clustered markers, two marker detail views and fences. The parent
 * activity joins as a plugin when it is one, and it supplies the detail views' top margin when it
 * implements that calculator. Loading start and stop are fanned out to the fence, cluster and
 * detail plugins, and the first map load after creation triggers a stop. A marker tap first closes
 * any open detail view.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XMarker;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate;
import com.garbenor.waiqing_core.R;

public class OffLineActivity extends XMapActivity implements LookSubordinateViewAnimateListener{

	/**
	 * True from onCreate until the first onMapLoaded, so the stop call there runs once per
	 * creation.
	 */
	private boolean isCreate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreate = true;
		registerPlugin(new OffLineRefreshLookSubordinatePlugin().setOffLineRefreshListener(this));
		registerPlugin(new MapViewZoomControlsPlugin());
		// The cluster plugin is kept in a variable because the list-based detail plugin is built
		// on top of it.
		OffLineMapViewWithMarkerClusterPlugin markerCreater = (OffLineMapViewWithMarkerClusterPlugin) new OffLineMapViewWithMarkerClusterPlugin().setBackgroundResource(R.drawable.track_map2_user_ab);
		registerPlugin(markerCreater.setMoveMapWhenDataReplace(true));
		registerPlugin(new MapViewMarkerDetailPluginWithListView(markerCreater).setBackground(R.drawable.track_map_tips_red));
		registerPlugin(new OffLineMapViewMarkerDetailPluginWithTextView().setBackground(R.drawable.track_map_tips_red));
		registerPlugin(new MapViewWithMarkerFencePlugin().setwhetherShowCurrentFence(true));
		if(getParent() instanceof ActivityBasePlugin){
			registerPlugin((ActivityBasePlugin) getParent());
		}
		// Applies the parent's margin calculator to every registered plugin that getPlugins
		// returns as a MapViewMarkerDetailPlugin.
		if(getParent() instanceof MapViewMarkerDetailViewMarginTopCalculate){
			for(MapViewMarkerDetailPlugin markerdetail:getPlugins(MapViewMarkerDetailPlugin.class)){
				markerdetail.setMarginTopCalculate((MapViewMarkerDetailViewMarginTopCalculate) getParent());
			}
		}
	}
	
	@Override
	public float getDefaultZoom() {
		return 15f;
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		// Turning off rotation and tilt keeps the map north-up and flat, so the compass is hidden
		// as well.
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setCompassEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
	}

	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		if(isCreate){
			isCreate = false;
			stopLoadingProgressAnimate();
		}
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		for(MapViewWithMarkerFencePlugin fenceplugin:getPlugins(MapViewWithMarkerFencePlugin.class)){
			fenceplugin.startLoadingProgressAnimate();
		}
		for(MapViewWithMarkerClusterPlugin markerplugin:getPlugins(MapViewWithMarkerClusterPlugin.class)){
			markerplugin.startLoadingProgressAnimate();
		}
		for(MapViewMarkerDetailPlugin markerdetail:getPlugins(MapViewMarkerDetailPlugin.class)){
			markerdetail.startLoadingProgressAnimate();
		}
	}

	@Override
	public void stopLoadingProgressAnimate() {
		for(MapViewWithMarkerFencePlugin fenceplugin:getPlugins(MapViewWithMarkerFencePlugin.class)){
			fenceplugin.stopLoadingProgressAnimate();
		}
		for(MapViewWithMarkerClusterPlugin markerplugin:getPlugins(MapViewWithMarkerClusterPlugin.class)){
			markerplugin.stopLoadingProgressAnimate();
		}
		for(MapViewMarkerDetailPlugin markerdetail:getPlugins(MapViewMarkerDetailPlugin.class)){
			markerdetail.stopLoadingProgressAnimate();
		}
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		// If any detail view is open, every visible one is hidden and the tap is consumed. Only
		// when none is open does the default marker handling run.
		boolean consume = false;
		for(MapViewMarkerDetailPlugin markerdetail:getPlugins(MapViewMarkerDetailPlugin.class)){
			if(markerdetail.MarkerDetailVisible()){
				markerdetail.hideMarkerDetailPlugin();
				consume = true;
			}
		}
		if(!consume){
			consume = super.onMarkerClick(marker);
		}
		return consume;
	}
}

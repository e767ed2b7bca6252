/*
 * Builds a map screen of subordinates entirely from plugins registered in onCreate: refresh, zoom
 * controls, a progress panel whose filter counts status "1", subordinate lookup with type
 * parameter "2", clustered markers, list and text detail panels, and the current fence. A parent
 * activity may join as a plugin and give the detail panels their top margin. The HTTP runners from
 * InWorkActivity are registered on the shared event manager. Rotation, compass and tilt are turned
 * off on the map. A marker tap first closes any open detail panel.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.map.XMarker;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinateProgressActivityPlugin.StopButtonClickListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate;
import com.garbenor.waiqing_core.R;

public class InLineActivity extends XMapActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerPlugin(new RefreshLookSubordinatePlugin());
		registerPlugin(new MapViewZoomControlsPlugin());
		// The filter reads statu.status with equals on it, so that field must be non-null for
		// every location checked.
		registerPlugin(new LookSubordinateProgressActivityPlugin(LoadingProgressUiAttribute.createDistributeAttribute(), 
				new SubordinateLocationFilter<SubordinateLocation>(0) {
					@Override
					public boolean accept(SubordinateLocation sl) {
						return sl.subordinate.statu.status.equals("1");
					}
		}).setStopButtonClickListener(new StopButtonClickListener() {
			@Override
			public void onStopLookSubordinate() {
				for(LookSubordinatePlugin markerdetail : getPlugins(LookSubordinatePlugin.class)){
					markerdetail.onStopLookSubordinate();
				}
			}
		}));		
		registerPlugin(new LookSubordinatePlugin().setTypeHttpParam("2"));
		
		// The same cluster plugin is handed to the list detail panel so both work on one set of
		// markers.
		MapViewWithMarkerClusterPlugin markerCreater = new MapViewWithMarkerClusterPlugin().setBackgroundResource(R.drawable.track_map2_user);
		registerPlugin(markerCreater);
		registerPlugin(new MapViewMarkerDetailPluginWithListView(markerCreater));
		registerPlugin(new MapViewMarkerDetailPluginWithTextView());
		registerPlugin(new MapViewWithMarkerFencePlugin().setwhetherShowCurrentFence(true));
		
		// instanceof is false for a null parent, so without a parent none of this is registered.
		if(getParent() instanceof ActivityBasePlugin){
			registerPlugin((ActivityBasePlugin)getParent());
		}
		// This step must follow the detail panel registrations, since getPlugins only finds
		// plugins already registered.
		if(getParent() instanceof MapViewMarkerDetailViewMarginTopCalculate){
			for(MapViewMarkerDetailPlugin markerdetail : getPlugins(MapViewMarkerDetailPlugin.class)){
				markerdetail.setMarginTopCalculate((MapViewMarkerDetailViewMarginTopCalculate)getParent());
			}
		}
        // Registers the runners defined in InWorkActivity for both locate events on the global
        // event manager, each time this activity is created.
        AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_SendLocateRequst, new InWorkActivity.getSubordinate());
        AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetLocateResult, new InWorkActivity.getLocationStatus());
	}
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setCompassEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		// If any detail panel is open, the tap only closes every open panel and is consumed;
		// otherwise the default marker handling decides.
		boolean handled = false;
		for(MapViewMarkerDetailPlugin markerdetail : getPlugins(MapViewMarkerDetailPlugin.class)){
			if(markerdetail.MarkerDetailVisible()){
				markerdetail.hideMarkerDetailPlugin();
				handled = true;
			}
		}
		if(!handled){
			handled = super.onMarkerClick(marker);
		}
		
		return handled;
	}	
	

	
}

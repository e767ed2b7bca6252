/*
 * Shows the same plugin-built subordinate map as InLineActivity, but with the realtime progress
 * attribute and lookup type parameter "1". It also defines the two HTTP event runners that both
 * activities register on the global AndroidEventManager. getSubordinate posts to /Locus/Location
 * and returns a map of parsed LocationUserInfo lists under "list" and "err_list".
 * getLocationStatus posts to /Locus/LocationStatus and returns a list of Status entries. Each
 * runner takes its RequestParams as the event's first parameter.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.XMarker;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LocationUserInfo;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.Status;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinateProgressActivityPlugin.StopButtonClickListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewMarkerDetailPlugin.MapViewMarkerDetailViewMarginTopCalculate;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InWorkActivity extends XMapActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerPlugin(new RefreshLookSubordinatePlugin());
		registerPlugin(new MapViewZoomControlsPlugin());
		// The filter reads statu.status with equals on it, so that field must be non-null for
		// every location checked.
		registerPlugin(new LookSubordinateProgressActivityPlugin(LoadingProgressUiAttribute.createRealtimeAttribute(), 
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
		// Uses "1" where InLineActivity uses "2" for the lookup's type parameter.
		registerPlugin(new LookSubordinatePlugin().setTypeHttpParam("1"));
		
		MapViewWithMarkerClusterPlugin markerCreater = new MapViewWithMarkerClusterPlugin().setBackgroundResource(R.drawable.track_map2_user);
		registerPlugin(markerCreater);
		registerPlugin(new MapViewMarkerDetailPluginWithListView(markerCreater));
		registerPlugin(new MapViewMarkerDetailPluginWithTextView());
		registerPlugin(new MapViewWithMarkerFencePlugin().setwhetherShowCurrentFence(true));
		
		if(getParent() instanceof ActivityBasePlugin){
			registerPlugin((ActivityBasePlugin)getParent());
		}
		// This must come after the detail panels are registered so getPlugins finds them.
		if(getParent() instanceof MapViewMarkerDetailViewMarginTopCalculate){
			for(MapViewMarkerDetailPlugin markerdetail : getPlugins(MapViewMarkerDetailPlugin.class)){
				markerdetail.setMarginTopCalculate((MapViewMarkerDetailViewMarginTopCalculate)getParent());
			}
		}
        // Registers this class's runners globally, so any event with these codes is handled by
        // them, each time this activity is created.
        AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_SendLocateRequst, new getSubordinate());
        AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetLocateResult, new getLocationStatus());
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
		boolean handled = false;
		// An open detail panel absorbs the tap: every visible panel is hidden and the marker is
		// not processed further.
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
	
    /**
     * Success is set only when the response has a "list" key; otherwise the event ends without a
     * return value and is not marked successful.
     */
    public static class getLocationStatus extends XHttpRunner{

		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter 0 must be a RequestParams, or the cast throws before any request is sent.
			JSONObject jsonObject = doPost(event,
					"/Locus/LocationStatus",
					(RequestParams) event.getParamAtIndex(0));
			if(jsonObject.has("list")){
				JSONArray array = jsonObject.getJSONArray("list");
                List<Status> subordinates = JsonParseUtils.parseArrays(array,
                        Status.class);
                event.addReturnParam(subordinates);
                event.setSuccess(true);
			}
		}
		
	}
    
    /**
     * Always marks success, even when the response has neither key; e.g. a response with only
     * "list" yields a map holding just "list", so readers must handle a missing "err_list".
     */
    public static class getSubordinate extends XHttpRunner{

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jsonObject = doPost(event,
					"/Locus/Location",
					(RequestParams) event.getParamAtIndex(0));
			// Raw List values let the two differently named lists share one map for the single
			// return parameter.
			HashMap <String,List> datas = new HashMap<String, List>();
			if(jsonObject.has("list")){
				JSONArray array = jsonObject.getJSONArray("list");
                List<LocationUserInfo> subordinates = JsonParseUtils.parseArrays(array,
                        LocationUserInfo.class);
                datas.put("list", subordinates);
			}
			if(jsonObject.has("err_list")){
				JSONArray array = jsonObject.getJSONArray("err_list");
                List<LocationUserInfo> subordinates = JsonParseUtils.parseArrays(array,
                        LocationUserInfo.class);
                datas.put("err_list", subordinates);
			}
			event.addReturnParam(datas);
            event.setSuccess(true);
		}
		
	}	
}

/*
 * Drives AMap location updates for XLocationManager with one AMapLocationClient per listener, kept
 * in mMapListenerToClient. requestLocationData creates, configures and starts a client for a
 * listener not yet registered, and removeUpdates stops and destroys it. Listeners must come from
 * createXLocationListener, because they are cast to the inner GDLocationListener, which passes
 * successful fixes to handleLocation. Reverse geocoding runs a GeocodeSearch posted to the main
 * thread, and the last known location is read from whichever client the map yields first.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garbenor.core.XApplication;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;

import java.util.HashMap;
import java.util.Iterator;

public class GDLocationManager extends XLocationManager{

	/**
	 * Keys are listener instances. An entry exists from requestLocationData until removeUpdates,
	 * and its client is running while the entry is present.
	 */
	private HashMap<XLocationListener, AMapLocationClient> mMapListenerToClient = new HashMap<XLocationListener, AMapLocationClient>();
	
	@Override
	public void removeUpdates(XLocationListener l) {
		// Removing the entry first means a repeat call for the same listener, or a call for an
		// unknown one, finds nothing and does nothing.
		AMapLocationClient clent = mMapListenerToClient.remove(l);
		if(clent != null){
			clent.stopLocation();
			clent.onDestroy();
		}
	}

	@Override
	public void requestLocationData(boolean bGps,long time, float distance,XLocationListener l) {
		// A listener that is already registered is ignored, so its first interval and mode stay
		// until it is removed and requested again.
		if(mMapListenerToClient.get(l) == null){
			// Throws ClassCastException unless the listener was made by createXLocationListener.
			GDLocationListener gdl = (GDLocationListener) l;
			AMapLocationClient client = new AMapLocationClient(XApplication.getApplication());
			client.setLocationListener(gdl);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setInterval(time);
			// Address details are requested only when the listener asks for a description.
			option.setNeedAddress(l.needDesc());
			// bGps selects the SDK's high-accuracy mode; otherwise the device-sensor mode is used.
			if(bGps){
				option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			}else{
				option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
			}
			client.setLocationOption(option);
			
			client.startLocation();
			
			// removeUpdates later finds this client by the same listener key.
			mMapListenerToClient.put(l, client);
		}
	}
	
	@Override
	public XLocationListener createXLocationListener(OnGetLocationListener listener,LocateParamBuilder builder) {
		return new GDLocationListener(listener,builder);
	}
	
	private static class GDLocationListener extends XLocationListener implements AMapLocationListener{

		public GDLocationListener(OnGetLocationListener listener,LocateParamBuilder builder) {
			super(listener,builder);
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Null fixes and fixes with a nonzero error code are dropped, so the listener never
			// receives failures through this path.
			if (location != null) { 
				if(location.getErrorCode() == 0){
					handleLocation(new GDLocation(location));
				}
			}
		}
	}
	
	@Override
	public void requestGetAddress(final double lat, final double lng,
			final OnGetAddressListener listener) {
		// The search is created and started on the main thread through its handler, whatever
		// thread calls this method.
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				GeocodeSearch search = new GeocodeSearch(XApplication.getApplication());
				search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					
					@Override
					public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
						// A null result produces no callback at all, and rCode isn't checked. A
						// missing address or a missing formatted address reports failure with
						// null.
						if(result != null){
							RegeocodeAddress address = result.getRegeocodeAddress();
							if(address != null){
								if(address.getFormatAddress() != null){
									if(listener != null){
										listener.onGetAddressFinished(new GDRegeocodeAddress(address), true);
									}
								}else if(listener != null){
									listener.onGetAddressFinished(null, false);
								}
							}else if(listener != null){
								listener.onGetAddressFinished(null, false);
							}
						}
					}
					
					@Override
					public void onGeocodeSearched(GeocodeResult result, int rCode) {
					}
				});
				LatLonPoint llp = null;
				// BD input is converted back with bd09_To_Gcj02 before the query, the reverse of
				// the conversion GDLocation applies to fixes.
				if(XMap.locationCoorType == XMap.CoorType.BD){
					XLatLng ll = MapUtils.bd09_To_Gcj02(lat, lng);
					llp = new LatLonPoint(ll.latitude, ll.longitude);
				}else{
					llp = new LatLonPoint(lat, lng);
				}
				// The query uses a 200-metre search radius, and the answer arrives later in
				// onRegeocodeSearched.
				RegeocodeQuery query = new RegeocodeQuery(llp, 200, "autonavi");
				search.getFromLocationAsyn(query);
			}
		});
	}

	@Override
	protected XLocation internalGetLastKnownLocation() {
		GDLocation gdl = null;
		// Only the first client the HashMap yields is checked, and with several listeners which
		// one that is isn't defined. Returns null when there is no client or that client has no
		// fix.
		Iterator<AMapLocationClient> iterator = mMapListenerToClient.values().iterator();
		if(iterator.hasNext()){
			AMapLocationClient item = iterator.next();
			AMapLocation l = item.getLastKnownLocation();
			if(l != null){
				// Wrapping runs GDLocation's constructor, so the BD conversion is applied to this
				// fix as well.
				gdl = new GDLocation(l);
			}
		}
		return gdl;
	}

	
}

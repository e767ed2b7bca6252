/*
 * Serves locations from the Google Play services fused provider through a lazily created singleton
 * that owns one GoogleApiClient. A request made while the client is disconnected is queued with
 * its listener and sent from onConnected; a request made while connected goes out at once. Each
 * delivered Location is wrapped in a GMLocation, which converts its coordinates, before it reaches
 * handleLocation.
 */
package com.garbenor.map.impl.google;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class GMLocationManager extends XLocationManager implements 
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{

	private static GMLocationManager mInstance;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Keyed by listener in insertion order, so a second request from the same listener before
	 * connection replaces the first.
	 */
	private final Map<LocationListener, LocationRequest> mPendingRequests = new LinkedHashMap<LocationListener, LocationRequest>();

	public static XLocationManager getInstance(){
		return getGMInstance();
	}

	private GMLocationManager() {
		connect();
	}

	/**
	 * Created on the first call. The constructor starts connecting, so all later calls share one
	 * client.
	 */
	public static GMLocationManager getGMInstance() {
		if (mInstance == null) {
			mInstance = new GMLocationManager();
		}
		return mInstance;
	}

	/**
	 * The first call builds the client and connects. Later calls connect it when disconnected.
	 */
	private void connect() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(
					XApplication.getApplication()).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
			mGoogleApiClient.connect();
		} else if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void removeUpdates(XLocationListener listener) {
		// Dropping the queued request first keeps onConnected from starting updates for a listener
		// already removed.
		mPendingRequests.remove(listener);
		if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
			// The cast holds for listeners made by createXLocationListener, which implement the
			// fused-provider LocationListener.
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, (LocationListener)listener);
		}
	}

	private static class GMLocationListener extends
			XLocationManager.XLocationListener implements LocationListener {

		public GMLocationListener(OnGetLocationListener listener,
				LocateParamBuilder builder) {
			super(listener, builder);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (null != location) {
				this.handleLocation(new GMLocation(location));
			}
		}
	}

	@Override
	public void requestLocationData(boolean bGps,long mills,float dis,XLocationListener listener) {
		LocationRequest locationRequest = new LocationRequest();
		// GPS asks for high accuracy, otherwise balanced power accuracy; mills is the update
		// interval in milliseconds.
		if(bGps){
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}
		else{
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}
		locationRequest.setInterval(mills);
		if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, 
					locationRequest, (LocationListener)listener);
		} else {
			// While not connected, the request is queued and a connect is started; onConnected
			// then sends it.
			mPendingRequests.put((LocationListener)listener, locationRequest);
			connect();
		}
	}

	@Override
	public XLocationListener createXLocationListener(
			OnGetLocationListener listener, LocateParamBuilder builder) {
		return new GMLocationListener(listener, builder);
	}

	@Override
	public void requestGetAddress(double lat, double lng,
			OnGetAddressListener listener) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The coordinates are treated as raw fix values and converted by GMLocation. The listener
		// is then called synchronously, with success reported as true.
		GMLocation gmLocation = new GMLocation(location);
		GMRegeocodeAddress address = new GMRegeocodeAddress(gmLocation);
		listener.onGetAddressFinished(address,true);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Queued requests are replayed in the order they were made, then the queue is emptied so a
		// reconnect does not send them twice.
		for (Map.Entry<LocationListener, LocationRequest> entry : mPendingRequests.entrySet()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
					entry.getValue(), entry.getKey());
		}
		mPendingRequests.clear();

	}

	@Override
	protected XLocation internalGetLastKnownLocation() {
		// Without a connection, this starts connecting and returns null at once; a later call can
		// return a location after onConnected.
		if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
			connect();
			return null;
		}
		// getLastLocation can return null when no fix is known, and null is returned then.
		Location mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		if (null == mLastLocation) {
			return null;
		}
		return new GMLocation(mLastLocation);
	}

	/**
	 * Nothing is done on suspension or failure, so queued requests stay in the map until a later
	 * connect succeeds.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}

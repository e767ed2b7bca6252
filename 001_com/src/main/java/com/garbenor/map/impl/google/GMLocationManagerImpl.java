/*
 * Delivers locations from the fused location provider to the app's LocationListener through one
 * wrapper per caller listener. requestLocationData builds a request and issues it at once if the
 * client is connected; otherwise it parks the request in mPending. onConnected later issues and
 * clears the parked requests. A repeated request for the same listener replaces the earlier one in
 * both maps.
 */
package com.garbenor.map.impl.google;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Location source built on the fused provider from Google Play services. Requests made while the
 * client is not yet connected are held and issued from onConnected.
 */
public class GMLocationManagerImpl implements LocationManagerInterface,GoogleApiClient.ConnectionCallbacks,
		 GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Maps each caller listener to the fused wrapper registered for it, so that removeUpdates can
	 * find the wrapper.
	 */
	HashMap<LocationListener , com.google.android.gms.location.LocationListener> mMapListener = new HashMap<LocationListener, com.google.android.gms.location.LocationListener>();
	
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Requests waiting for the client to connect, keyed by wrapper.
	 */
	private HashMap<com.google.android.gms.location.LocationListener, LocationRequest> mPending = new HashMap<com.google.android.gms.location.LocationListener, LocationRequest>();
	
	/**
	 * Read only when a request is built, so setGpsEnable affects later requests only.
	 */
	private boolean mGps;
	
	/**
	 * The client is built once. Later calls connect it if it is neither connected nor connecting.
	 */
	private void connect(){
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(XApplication.getApplication())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } else {
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
        }
	}
	
	private void disconnect(){
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			mGoogleApiClient.disconnect();
		}
	}
	
	@Override
	public void setGpsEnable(boolean b) {
		mGps = b;
	}
	
	@Override
	public void requestLocationData(String provider, long time, float distance,
			final LocationListener listener) {
		
		com.google.android.gms.location.LocationListener l = new com.google.android.gms.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new GMLocation(location));
			}
		};
		// A second request for the same listener first drops the earlier wrapper's pending entry
		// and, if connected, its active updates, so only one wrapper per listener stays live.
		com.google.android.gms.location.LocationListener previous = mMapListener.put(listener, l);
		if (previous != null) {
			mPending.remove(previous);
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, previous);
			}
		}
		
		// connect() returns before the connection completes, so the first request is normally
		// queued in mPending.
		connect();
		
		LocationRequest locationRequest = new LocationRequest();
		// Priority comes from mGps and the interval from time in milliseconds.
		if(mGps){
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		} else {
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}
		locationRequest.setInterval(time);
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, l);
		} else {
			mPending.put(l, locationRequest);
		}
	}

	@Override
	public void removeUpdates(LocationListener l) {
		// The pending entry is dropped too, so onConnected cannot register this wrapper later.
		com.google.android.gms.location.LocationListener locationListener = mMapListener.remove(l);
		mPending.remove(locationListener);
		
		connect();
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Issues each parked request with its wrapper, then clears the map so a later reconnect
		// does not register the same requests twice.
		for (Map.Entry<com.google.android.gms.location.LocationListener, LocationRequest> e : mPending.entrySet()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, e.getValue(), e.getKey());
		}
		mPending.clear();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

}

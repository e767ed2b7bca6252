/*
 * A background service that runs XBStateMachine, made with this service, and offers public methods
 * to locate and to post the machine's stop and start onto a main-thread Handler. mIsRequesting is
 * the shared flag: it is true while updates are requested, it keeps onStartCommand from restarting
 * a run in progress, and it makes onLocationChanged ignore late fixes. A fix ends the run by
 * posting a stop with no delay, and later starts come from scheduleStateMachineActionStart.
 * Managers that implement LocateServiceListener hear of creation, each run start and destruction.
 */
package com.garbenor.waiqing.locate;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerProxy;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.locate.sm.XBStateMachine;
import com.garbenor.waiqing.locate.util.WifiUtil;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Uploads the user's position in the background. Its state machine locates with GPS for up to
 * 40 s, then rests for the upload interval of LocateInfo; the first fix of each run is uploaded
 * to /locus/timeupload, within LocateInfo's upload times when there are any, and ends the run.
 */
public class LocateService extends Service implements LocationListener {

	/**
	 * Five minutes, used until any LocateInfo has been received.
	 */
	private static final long DEFAULT_INTERVAL = 5 * 60 * 1000L;

	private XBStateMachine mStateMachine;
	private LocationManagerProxy mLocationManager;
	private boolean mIsRequesting;
	/**
	 * Uses the main looper, so stops and starts run on the UI thread whatever thread schedules
	 * them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mStopRunnable = new Runnable() {
		@Override
		public void run() {
			mStateMachine.stop();
		}
	};

	private Runnable mStartRunnable = new Runnable() {
		@Override
		public void run() {
			startLocate();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStateMachine = XBStateMachine.make(this);
		for (LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)) {
			l.onLocateServiceCreated(this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that comes while a run is requesting is ignored; otherwise any pending delayed
		// start is dropped so the run does not begin twice.
		if (!mIsRequesting) {
			mHandler.removeCallbacks(mStartRunnable);
			startLocate();
		}
		// With START_STICKY the system recreates a killed service and calls this again, possibly
		// with a null intent; the intent is not read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nothing posted may run after destruction: the pending stop is removed before cleanup,
		// and the start that cleanup posts is removed right after it.
		mHandler.removeCallbacks(mStopRunnable);
		mStateMachine.cleanup();
		// cleanup's stop has scheduled the next run
		mHandler.removeCallbacks(mStartRunnable);
		// Unregisters this listener and clears mIsRequesting.
		removeLocationUpdates();
		for (LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)) {
			l.onLocateServiceDestroyed(this);
		}
	}

	private void startLocate() {
		mStateMachine.start();
		for (LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)) {
			l.onLocateStarted(this);
		}
	}

	/**
	 * mode 1 locates with GPS, any other mode with the network.
	 */
	public void requestLocaitonUpdates(int mode, long minTime, float minDistance) {
		if (mLocationManager == null) {
			mLocationManager = LocationManagerProxy.getInstance(this);
		}
		// The provider is chosen from mode alone, and setGpsEnable is given the same choice.
		boolean bGps = mode == 1;
		mLocationManager.setGpsEnable(bGps);
		mLocationManager.requestLocationData(bGps ? LocationManagerProxy.GPS_PROVIDER : LocationManagerProxy.Network,
				minTime, minDistance, this);
		// Set only after the request is made; onLocationChanged drops every fix while this flag is
		// false.
		mIsRequesting = true;
	}

	public void removeLocationUpdates() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		mIsRequesting = false;
	}

	public void scheduleStateMachineActionStop(long delay) {
		// Removing the old stop first keeps at most one stop pending, so a new call replaces the
		// earlier delay.
		mHandler.removeCallbacks(mStopRunnable);
		mHandler.postDelayed(mStopRunnable, delay);
	}

	public void cancelStateMachineActionStop() {
		mHandler.removeCallbacks(mStopRunnable);
	}

	public void scheduleStateMachineActionStart(long delay) {
		// Starts follow the same rule: at most one is pending.
		mHandler.removeCallbacks(mStartRunnable);
		mHandler.postDelayed(mStartRunnable, delay);
	}

	public long getHighAccuracyRepeatInterval() {
		LocateInfo li = LocateManager.getInstance().getLocateInfo();
		// Falls back to DEFAULT_INTERVAL; getIntervalMillis never returns less than 60 s, so an
		// interval of 30 gives 60000 ms.
		return li == null ? DEFAULT_INTERVAL : li.getIntervalMillis();
	}

	@Override
	public void onLocationChanged(XLocation location) {
		if (location == null || !mIsRequesting) {
			return;
		}
		XLocationManager.checkMockLocation(location);
		LocateInfo li = LocateManager.getInstance().getLocateInfo();
		// With no LocateInfo every fix is uploaded; otherwise only fixes on its week days and
		// within its hours, by the device clock, are uploaded. A fix outside those times still
		// ends the run.
		if (li == null || li.isUploadTime(System.currentTimeMillis())) {
			// LocationInfo.build samples the wifi, GPS, data and battery state at this moment.
			AndroidEventManager.getInstance().pushEvent("/locus/timeupload", LocationInfo.build(location));
		}
		// the run has its fix: rest until the next one (after this callback returns)
		mIsRequesting = false;
		scheduleStateMachineActionStop(0);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * One uploaded position with the device state; the id is the upload time in seconds.
	 */
	public static class LocationInfo extends IDObject {

		private static final long serialVersionUID = 1L;

		public double lng;
		public double lat;
		public String location;
		public String locationType;
		public float accuracy;
		public float bear;
		/** ms */
		public long loc_time;
		public float speed;
		public double altitude;
		public String wifi_fingerprint;
		public boolean wifi_open;
		public boolean wifi_connect;
		public boolean gps_open;
		public boolean data_open;
		public int power;

		public LocationInfo(String id) {
			super(id);
		}

		static LocationInfo build(XLocation l) {
			// The id is the fixed system time cut to whole seconds, so 12345678 ms gives "12345".
			LocationInfo li = new LocationInfo(String.valueOf(XApplication.getFixSystemTime() / 1000));
			li.lng = l.getLongitude();
			li.lat = l.getLatitude();
			li.location = XLocationManager.getLocationDesc(l);
			li.locationType = WUtils.getLocationTypeHttpParam(l);
			li.accuracy = l.getAccuracy();
			li.bear = l.getBearing();
			li.loc_time = l.getTime();
			li.speed = l.getSpeed();
			li.altitude = l.getAltitude();
			li.wifi_fingerprint = WifiUtil.getInstance().getMainRssi();
			li.wifi_open = WUtils.isWifiEnabled();
			li.wifi_connect = SystemUtils.isWifi(XApplication.getApplication());
			li.gps_open = SystemUtils.isGPSEnable(XApplication.getApplication());
			li.data_open = SystemUtils.isDataOpen(XApplication.getApplication());
			// This is -1 when the system has not reported a battery level.
			li.power = BatteryManager.getCurrentBatteryLevel();
			return li;
		}
	}

}

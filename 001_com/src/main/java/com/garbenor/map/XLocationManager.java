package com.garbenor.map;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

/**
 * Location requests of the app. Each OnGetLocationListener gets one XLocationListener of the
 * manager made by XMap's locate creator; fixes reach it on the main thread until it is cancelled,
 * times out or is cleared by its LocateParamBuilder.
 */
public abstract class XLocationManager {

	/** Extra of a fix that MockLocationCheckManager took for a mock location. */
	public static final String Extra_MockLocation = "mock_location";

	/** Extra holding the address text of a fix. */
	public static final String Extra_Desc = "desc";

	/** ms between the fixes of a request */
	private static final long INTERVAL = 2000;

	private static XLocationManager sInstance;

	private static Handler sHandler = new Handler(Looper.getMainLooper());

	private static XLocation sLastLocation;

	private static HashMap<OnGetLocationListener, XLocationListener> sMapListeners = new HashMap<OnGetLocationListener, XLocationListener>();

	public static XLocationManager getInstance() {
		if (sInstance == null) {
			sInstance = XMap.getLocateCreator().createXLocationManager();
		}
		return sInstance;
	}

	public abstract void requestLocationData(boolean bGps, long time, float distance, XLocationListener l);

	public abstract void removeUpdates(XLocationListener l);

	public abstract XLocationListener createXLocationListener(OnGetLocationListener listener, LocateParamBuilder builder);

	public abstract void requestGetAddress(double lat, double lng, OnGetAddressListener listener);

	protected abstract XLocation internalGetLastKnownLocation();

	public static void requestGetLocation(OnGetLocationListener listener) {
		requestGetLocation(listener, new LocateParamBuilder());
	}

	/**
	 * timeOut in ms; -1 waits without end.
	 */
	public static void requestGetLocation(OnGetLocationListener listener, long timeOut) {
		requestGetLocation(listener, new LocateParamBuilder().setTimeOut(timeOut));
	}

	public static void requestGetLocation(OnGetLocationListener listener, long timeOut, boolean bAutoClear) {
		requestGetLocation(listener, new LocateParamBuilder().setTimeOut(timeOut).setAutoClear(bAutoClear));
	}

	/**
	 * A listener that is already waiting is cancelled first, so it waits once.
	 */
	public static void requestGetLocation(OnGetLocationListener listener, LocateParamBuilder builder) {
		cancelLocationListener(listener);
		XLocationManager manager = getInstance();
		XLocationListener l = manager.createXLocationListener(listener, builder);
		sMapListeners.put(listener, l);
		if (builder.mTimeOut > 0) {
			sHandler.postDelayed(l, builder.mTimeOut);
		}
		manager.requestLocationData(true, INTERVAL, 0, l);
	}

	public static void cancelLocationListener(OnGetLocationListener listener) {
		XLocationListener l = sMapListeners.remove(listener);
		if (l != null) {
			sHandler.removeCallbacks(l);
			getInstance().removeUpdates(l);
		}
	}

	/**
	 * The newest fix any listener got, else the implementation's last known one; null without
	 * either.
	 */
	public static XLocation getLastKnownLocation() {
		if (sLastLocation != null) {
			return sLastLocation;
		}
		return getInstance().internalGetLastKnownLocation();
	}

	/**
	 * Flags the fix as a mock location when MockLocationCheckManager takes it for one.
	 */
	public static void checkMockLocation(XLocation location) {
		if (MockLocationCheckManager.getInstance().isMock(location)) {
			Bundle b = location.getExtras();
			if (b == null) {
				b = new Bundle();
			}
			b.putBoolean(Extra_MockLocation, true);
			location.setExtras(b);
		}
	}

	public static boolean isMockLocation(XLocation location) {
		Bundle b = location.getExtras();
		return b != null && b.getBoolean(Extra_MockLocation, false);
	}

	/**
	 * The address text stored with addLocationDesc, else the fix's own address; "" without either.
	 */
	public static String getLocationDesc(XLocation location) {
		String desc = null;
		Bundle b = location.getExtras();
		if (b != null) {
			desc = b.getString(Extra_Desc);
		}
		if (TextUtils.isEmpty(desc)) {
			desc = location.getAddress();
		}
		return desc == null ? "" : desc;
	}

	public static void addLocationDesc(XLocation location, String desc) {
		Bundle b = location.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		b.putString(Extra_Desc, desc);
		location.setExtras(b);
	}

	/**
	 * Joins the address lines; an address without lines is built from its parts, largest first.
	 */
	public static String getAddressDesc(Address address) {
		StringBuilder sb = new StringBuilder();
		if (address.getMaxAddressLineIndex() >= 0) {
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (address.getAddressLine(i) != null) {
					sb.append(address.getAddressLine(i));
				}
			}
		} else {
			String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
					address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName() };
			for (String part : parts) {
				if (part != null) {
					sb.append(part);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Shows an address as a place near it: "X" becomes "X附近", once.
	 */
	public static String modificationLocationDescNearby(String desc) {
		String nearby = XApplication.getApplication().getString(R.string.map_location_nearby);
		if (TextUtils.isEmpty(desc) || desc.endsWith(nearby)) {
			return desc;
		}
		return desc + nearby;
	}

	/**
	 * Drops the leading province (省, 自治区 or 特别行政区) of an address.
	 */
	public static String removeProvinces(String desc) {
		if (TextUtils.isEmpty(desc)) {
			return desc;
		}
		String[] ends = { "特别行政区", "自治区", "省" };
		for (String end : ends) {
			int index = desc.indexOf(end);
			if (index > 0) {
				return desc.substring(index + end.length());
			}
		}
		return desc;
	}

	public interface OnGetLocationListener {
		public void onGetLocationFinished(XLocation location, boolean bSuccess);
	}

	public interface OnGetAddressListener {
		public void onGetAddressFinished(XRegeocodeAddress address, boolean bSuccess);
	}

	/**
	 * How a request runs. By default it asks for the address, keeps the listener after a fix and
	 * reports a failure when no fix came within 30 s.
	 */
	public static class LocateParamBuilder {
		boolean mNeedDesc = true;
		boolean mAutoClear = false;
		boolean mAutoClearFirstLocation = true;
		long mTimeOut = 30000;

		/**
		 * With autoClear the request ends by itself: at the time-out, and at the first fix when
		 * autoClearFirstLocation is set too.
		 */
		public LocateParamBuilder setAutoClear(boolean b) {
			mAutoClear = b;
			return this;
		}

		public LocateParamBuilder setAutoClearFirstLocation(boolean b) {
			mAutoClearFirstLocation = b;
			return this;
		}

		public LocateParamBuilder setNeedDesc(boolean b) {
			mNeedDesc = b;
			return this;
		}

		/**
		 * In ms; -1 waits without end.
		 */
		public LocateParamBuilder setTimeOut(long timeOut) {
			mTimeOut = timeOut;
			return this;
		}
	}

	/**
	 * Receives the fixes of one request from the implementation and hands them to its
	 * OnGetLocationListener on the main thread. As a Runnable it is the request's time-out.
	 */
	public static abstract class XLocationListener implements Runnable {

		protected OnGetLocationListener mListener;
		protected boolean mNeedDesc;
		private boolean mAutoClear;
		private boolean mAutoClearFirstLocation;
		private boolean mHasLocation;

		public XLocationListener(OnGetLocationListener listener, LocateParamBuilder builder) {
			mListener = listener;
			mNeedDesc = builder.mNeedDesc;
			mAutoClear = builder.mAutoClear;
			mAutoClearFirstLocation = builder.mAutoClearFirstLocation;
		}

		public boolean needDesc() {
			return mNeedDesc;
		}

		private boolean isActive() {
			return sMapListeners.get(mListener) == this;
		}

		/**
		 * Flags a mock fix, keeps it as the last known location and reports it.
		 */
		protected void handleLocation(final XLocation location) {
			checkMockLocation(location);
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isActive()) {
						return;
					}
					mHasLocation = true;
					sLastLocation = location;
					if (mAutoClear && mAutoClearFirstLocation) {
						cancelLocationListener(mListener);
					}
					mListener.onGetLocationFinished(location, true);
				}
			});
		}

		/**
		 * The time-out: a request without any fix reports a failure.
		 */
		@Override
		public void run() {
			if (!isActive()) {
				return;
			}
			if (mAutoClear) {
				cancelLocationListener(mListener);
			}
			if (!mHasLocation) {
				mListener.onGetLocationFinished(null, false);
			}
		}
	}

}

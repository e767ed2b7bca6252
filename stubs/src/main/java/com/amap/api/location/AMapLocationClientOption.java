/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption: interval, address and mode of
 * a location client.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/** GPS and network */
		Hight_Accuracy,
		/** GPS only */
		Device_Sensors,
		/** network only */
		Battery_Saving
	}

	private long mInterval = 2000;
	private boolean mNeedAddress = true;
	private AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setInterval(long interval) {
		mInterval = interval;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}

	public AMapLocationClientOption setNeedAddress(boolean b) {
		mNeedAddress = b;
		return this;
	}

	public boolean isNeedAddress() {
		return mNeedAddress;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		mMode = mode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return mMode;
	}
}

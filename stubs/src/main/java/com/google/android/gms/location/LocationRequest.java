/*
 * Stand-in for Google Play services' LocationRequest: priority and interval.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long mInterval = 3600000;

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}

	/**
	 * Accepts negatives, unlike Play services, which throws for them.
	 */
	public LocationRequest setInterval(long interval) {
		mInterval = interval;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}
}

/*
 * Backend-neutral location fix: address parts, an error as MapException, and settable time,
 * coordinates, speed, accuracy, bearing, altitude and extras, plus provider and address text.
 */
package com.garbenor.map;

import android.os.Bundle;

public interface XLocation {

	String getProvince();

	String getCity();

	String getDistrict();

	String getStreet();

	String getStreetNum();

	MapException getException();

	long getTime();
	void setTime(long time);

	double getLatitude();
	void setLatitude(double latitude);

	double getLongitude();
	void setLongitude(double longitude);

	float getSpeed();
	void setSpeed(float speed);

	float getAccuracy();
	void setAccuracy(float accuracy);

	float getBearing();
	void setBearing(float bearing);

	double getAltitude();
	void setAltitude(float altitude);

	Bundle getExtras();
	void setExtras(Bundle extras);

	String getProvider();

	String getAddress();

}

/*
 * Immutable latitude and longitude pair with value equality, so it can serve as a hash key.
 */
package com.garbenor.map;

/**
 * A point in degrees, independent of the map implementation.
 */
public class XLatLng {

	public final double latitude;

	public final double longitude;

	public XLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLat() {
		return latitude;
	}

	public double getLng() {
		return longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof XLatLng)) {
			return false;
		}
		XLatLng other = (XLatLng) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
		// hashCode, which also works on the raw bits.
		return Double.compare(latitude, other.latitude) == 0
				&& Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		// Folds the 64-bit mix to 32 bits by XOR of its high and low halves.
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "XLatLng(" + latitude + "," + longitude + ")";
	}

}

/*
 * Stand-in for the AMap map SDK's LatLngBounds: a box from its south-west to its north-east
 * corner (no wrap over the 180th meridian).
 */
package com.amap.api.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng p) {
		return p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
				&& p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
	}

	public LatLngBounds including(LatLng p) {
		return new LatLngBounds(
				new LatLng(Math.min(southwest.latitude, p.latitude), Math.min(southwest.longitude, p.longitude)),
				new LatLng(Math.max(northeast.latitude, p.latitude), Math.max(northeast.longitude, p.longitude)));
	}

	public boolean intersects(LatLngBounds b) {
		return b.southwest.latitude <= northeast.latitude && b.northeast.latitude >= southwest.latitude
				&& b.southwest.longitude <= northeast.longitude && b.northeast.longitude >= southwest.longitude;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private LatLngBounds mBounds;

		public Builder include(LatLng p) {
			mBounds = mBounds == null ? new LatLngBounds(p, p) : mBounds.including(p);
			return this;
		}

		/** Throws IllegalStateException when no point was included. */
		public LatLngBounds build() {
			if (mBounds == null) {
				throw new IllegalStateException("no included points");
			}
			return mBounds;
		}
	}
}

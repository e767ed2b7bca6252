package com.garbenor.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounds made by the map creator registered with XMap; every call goes to the wrapped
 * implementation.
 */
public class XLatLngBounds {

	private XLatLngBoundsInterface mBounds;

	public XLatLngBounds(XLatLngBoundsInterface bounds) {
		mBounds = bounds;
	}

	/**
	 * sw is the south-west corner and ne the north-east corner.
	 */
	public XLatLngBounds(XLatLng sw, XLatLng ne) {
		this(XMap.getMapCreator().createXLatLngBounds(sw, ne));
	}

	public XLatLngBoundsInterface getBoundsInterface() {
		return mBounds;
	}

	public boolean contains(XLatLng point) {
		return mBounds.contains(point);
	}

	public XLatLng getNortheast() {
		return mBounds.getNortheast();
	}

	public XLatLng getSouthwest() {
		return mBounds.getSouthwest();
	}

	public XLatLngBounds including(XLatLng point) {
		return mBounds.including(point);
	}

	public boolean intersects(XLatLngBounds bounds) {
		return mBounds.intersects(bounds);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Collects points; build needs at least one.
	 */
	public static class Builder {

		private List<XLatLng> mPoints = new ArrayList<XLatLng>();

		public Builder include(XLatLng point) {
			mPoints.add(point);
			return this;
		}

		public XLatLngBounds build() {
			return new XLatLngBounds(XMap.getMapCreator().createXLatLngBounds(mPoints));
		}
	}

}

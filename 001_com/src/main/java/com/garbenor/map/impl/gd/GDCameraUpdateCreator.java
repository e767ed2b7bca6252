/*
 * Builds camera moves for the AMap backend. Each method converts any map-neutral coordinates
 * through GDMap's static helpers, calls the matching CameraUpdateFactory method and wraps the
 * result in a GDCameraUpdate.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.CameraUpdateFactory;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateCreator;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;

public class GDCameraUpdateCreator implements XCameraUpdateCreator{

	@Override
	public XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding) {
		// GDMap.getBounds turns the XLatLngBounds into SDK bounds, and padding is passed through
		// unchanged.
		return new GDCameraUpdate(CameraUpdateFactory.newLatLngBounds(GDMap.getBounds(bounds), padding));
	}

	@Override
	public XCameraUpdate newLatLngZoom(XLatLng latlng, float zoom) {
		return new GDCameraUpdate(CameraUpdateFactory.newLatLngZoom(GDMap.toLatLng(latlng), zoom));
	}

	@Override
	public XCameraUpdate scrollBy(float xpixel, float ypixel) {
		// The pixel offsets go straight to the SDK, so their sign convention is the SDK's.
		return new GDCameraUpdate(CameraUpdateFactory.scrollBy(xpixel, ypixel));
	}

	@Override
	public XCameraUpdate changeLatLng(XLatLng latlng) {
		return new GDCameraUpdate(CameraUpdateFactory.changeLatLng(GDMap.toLatLng(latlng)));
	}

	@Override
	public XCameraUpdate zoomIn() {
		return new GDCameraUpdate(CameraUpdateFactory.zoomIn());
	}

	@Override
	public XCameraUpdate zoomOut() {
		return new GDCameraUpdate(CameraUpdateFactory.zoomOut());
	}

	@Override
	public XCameraUpdate zoomTo(float zoom) {
		return new GDCameraUpdate(CameraUpdateFactory.zoomTo(zoom));
	}

}

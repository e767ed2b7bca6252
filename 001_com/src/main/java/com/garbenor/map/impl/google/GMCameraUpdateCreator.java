/*
 * Builds camera moves with CameraUpdateFactory and wraps each one in a GMCameraUpdate; positions
 * are converted to Google LatLng by GMMap.toLatLng.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateCreator;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;

public class GMCameraUpdateCreator implements XCameraUpdateCreator {

	@Override
	public XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding) {
		// The bounds must be backed by a GMLatLngBounds, since its internal Google bounds are read
		// through a cast; padding is the pixel margin kept around the box edges.
		return new GMCameraUpdate(CameraUpdateFactory.newLatLngBounds((
				(GMLatLngBounds) bounds.getBoundsInterface()).mBounds, padding));
	}

	@Override
	public XCameraUpdate newLatLngZoom(XLatLng ll, float zoom) {
		return new GMCameraUpdate(CameraUpdateFactory.newLatLngZoom(
				GMMap.toLatLng(ll), zoom));
	}

	@Override
	public XCameraUpdate scrollBy(float x, float y) {
		return new GMCameraUpdate(CameraUpdateFactory.scrollBy(x, y));
	}

	@Override
	public XCameraUpdate changeLatLng(XLatLng ll) {
		// newLatLng moves the centre and keeps the current zoom, unlike newLatLngZoom above.
		return new GMCameraUpdate(CameraUpdateFactory.newLatLng(GMMap
				.toLatLng(ll)));
	}

	@Override
	public XCameraUpdate zoomIn() {
		return new GMCameraUpdate(CameraUpdateFactory.zoomIn());
	}

	@Override
	public XCameraUpdate zoomOut() {
		return new GMCameraUpdate(CameraUpdateFactory.zoomOut());
	}

	@Override
	public XCameraUpdate zoomTo(float zoom) {
		return new GMCameraUpdate(CameraUpdateFactory.zoomTo(zoom));
	}

}

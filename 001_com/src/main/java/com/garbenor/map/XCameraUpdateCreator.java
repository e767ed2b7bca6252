/*
 * Builds camera moves for one map implementation; XCameraUpdateFactory forwards its static calls
 * to an instance of it.
 */
package com.garbenor.map;

public interface XCameraUpdateCreator {

	public XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding);

	public XCameraUpdate newLatLngZoom(XLatLng latlng, float zoom);

	public XCameraUpdate scrollBy(float xpixel, float ypixel);

	public XCameraUpdate changeLatLng(XLatLng latlng);

	public XCameraUpdate zoomIn();

	public XCameraUpdate zoomOut();

	public XCameraUpdate zoomTo(float zoom);

}

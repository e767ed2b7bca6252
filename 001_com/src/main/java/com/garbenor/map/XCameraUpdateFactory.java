/*
 * Static calls that fetch the camera update creator of the map creator held by XMap and pass their
 * arguments to it unchanged. Each returned XCameraUpdate is whatever that implementation builds.
 */
package com.garbenor.map;

/**
 * Static entry to the camera update creator of the map implementation registered with XMap.
 */
public class XCameraUpdateFactory {

	/**
	 * Looked up again on every call, so it follows whatever creator XMap holds at that moment.
	 */
	private static XCameraUpdateCreator creator(){
		return XMap.getMapCreator().createCameraUpdateCreator();
	}

	public static XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding){
		return creator().newLatLngBounds(bounds, padding);
	}

	public static XCameraUpdate newLatLngZoom(XLatLng latlng, float zoom){
		return creator().newLatLngZoom(latlng, zoom);
	}

	public static XCameraUpdate scrollBy(float xpixel, float ypixel){
		return creator().scrollBy(xpixel, ypixel);
	}

	public static XCameraUpdate changeLatLng(XLatLng latlng){
		return creator().changeLatLng(latlng);
	}

	public static XCameraUpdate zoomIn(){
		return creator().zoomIn();
	}

	public static XCameraUpdate zoomOut(){
		return creator().zoomOut();
	}

}

/*
 * Abstraction over a map view. Callers register click, load and camera listeners, move or animate
 * the camera, add markers, lines, polygons, circles and overlays, and read projection, UI settings
 * and camera position. Each add method takes an options object and returns a handle for the added
 * item.
 */
package com.garbenor.map;

public interface MapInterface {
	
	public void setOnMarkerClickListener(OnMarkerClickListener l); 
	
	public void setOnMapLoadedListener(OnMapLoadedListener l);
	
	public void setOnCameraChangeListener(OnCameraChangeListener l);
	
	public void setOnMapClickListener(OnMapClickListener l);
	
	public void animateCamera(XCameraUpdate update, long duration, CancelableCallback cancelCallback);
	
	public void animateCamera(XCameraUpdate update);
	
	public void moveCamera(XCameraUpdate update);
	
	public void clear();
	
	public XMarker addMarker(XMarkerOptions o);
	
	public XPolyline addPolyLine(XPolylineOptions polylineOptions);
	
	public XPolygon addPolygon(XPolygonOptions polygonOptions);
	
	public XCircle addCircle(XCircleOptions circleOptions);
	
	public XGroundOverlay addGroundOverlay(XGroundOverlayOptions groundOverlayOptions);
	
	public float getScalePerPixel();
	
	public XProjection getProjection();
	
	public XUISettings getUiSettings();
	
	public XCameraPosition getCameraPosition();

}

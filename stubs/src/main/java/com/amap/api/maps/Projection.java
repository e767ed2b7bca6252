/*
 * Stand-in for the AMap map SDK's Projection: Web Mercator between points and pixels of the map
 * view, for the camera at the time it was made.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {

	private CameraPosition mCamera;
	private int mWidth;
	private int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	static double worldSize(double zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double worldX(double lng, double zoom) {
		return (lng + 180) / 360 * worldSize(zoom);
	}

	static double worldY(double lat, double zoom) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static double longitude(double x, double zoom) {
		return x / worldSize(zoom) * 360 - 180;
	}

	static double latitude(double y, double zoom) {
		double n = Math.PI * (1 - 2 * y / worldSize(zoom));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/**
	 * The projection is always north-up and flat, because this stub's CameraPosition has no tilt
	 * or bearing, while the SDK's camera has both and its projection follows them.
	 */
	public Point toScreenLocation(LatLng latLng) {
		double x = worldX(latLng.longitude, mCamera.zoom) - worldX(mCamera.target.longitude, mCamera.zoom) + mWidth / 2.0;
		double y = worldY(latLng.latitude, mCamera.zoom) - worldY(mCamera.target.latitude, mCamera.zoom) + mHeight / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(mCamera.target.longitude, mCamera.zoom) + point.x - mWidth / 2.0;
		double y = worldY(mCamera.target.latitude, mCamera.zoom) + point.y - mHeight / 2.0;
		return new LatLng(latitude(y, mCamera.zoom), longitude(x, mCamera.zoom));
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nw = fromScreenLocation(new Point(0, 0));
		LatLng se = fromScreenLocation(new Point(mWidth, mHeight));
		return new VisibleRegion(new LatLngBounds(new LatLng(se.latitude, nw.longitude), new LatLng(nw.latitude, se.longitude)));
	}
}

/*
 * Wraps an AMap Polygon and forwards each XPolygon call to it. Point lists are converted with the
 * GDMap helpers in both directions, so callers never handle AMap LatLng values.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.Polygon;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolygon;

import java.util.List;

public class GDPolygon implements XPolygon{

	/**
	 * The package-private native polygon that every method forwards to.
	 */
	Polygon mPolygon;
	
	public GDPolygon(Polygon p){
		mPolygon = p;
	}
	
	@Override
	public void setFillColor(int fillColor) {
		mPolygon.setFillColor(fillColor);
	}

	@Override
	public int getFillColor() {
		return mPolygon.getFillColor();
	}

	@Override
	public void setStrokeColor(int strokeColor) {
		mPolygon.setStrokeColor(strokeColor);
	}

	@Override
	public int getStrokeColor() {
		return mPolygon.getStrokeColor();
	}

	@Override
	public void setStrokeWidth(float strokeWidth) {
		mPolygon.setStrokeWidth(strokeWidth);
	}

	@Override
	public float getStrokeWidth() {
		return mPolygon.getStrokeWidth();
	}

	@Override
	public float getZIndex() {
		return mPolygon.getZIndex();
	}

	@Override
	public void setZIndex(float zIndex) {
		mPolygon.setZIndex(zIndex);
	}

	@Override
	public void setPoints(List<XLatLng> points) {
		// The points are copied into a new LatLng list; the caller's list is not kept by the
		// polygon.
		mPolygon.setPoints(GDMap.toLatLngs(points));
	}

	@Override
	public List<XLatLng> getPoints() {
		// Returns a fresh converted copy on each call, so edits to it do not move the polygon.
		return GDMap.toXLatLngs(mPolygon.getPoints());
	}

	@Override
	public void remove() {
		mPolygon.remove();
	}

	@Override
	public void setVisible(boolean bVisible) {
		mPolygon.setVisible(bVisible);
	}

	@Override
	public boolean isVisible() {
		return mPolygon.isVisible();
	}
}

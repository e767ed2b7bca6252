/*
 * Wraps one Google Polygon as an XPolygon. Style and visibility calls pass straight through, and
 * point lists are converted between XLatLng and LatLng with GMMap's static helpers.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.Polygon;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolygon;

import java.util.List;

public class GMPolygon implements XPolygon{
	
	/**
	 * Set once by the constructor; every method dereferences it.
	 */
	Polygon mPolygon;

	public GMPolygon(Polygon polygon) {
		super();
		mPolygon = polygon;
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
		// Replaces the whole outline with a converted copy in the same order.
		mPolygon.setPoints(GMMap.toLatLngs(points));
	}

	@Override
	public List<XLatLng> getPoints() {
		// Returns a new XLatLng list on each call, so editing it leaves the polygon unchanged; use
		// setPoints to change the outline.
		return GMMap.toXLatLngs(mPolygon.getPoints());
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

/*
 * Wraps an AMap Polyline and forwards width, colour, z-index, visibility and removal to it,
 * converting points to XLatLng when they are read.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.Polyline;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolyline;

import java.util.List;

public class GDPolyline implements XPolyline{

	Polyline mPolyline;
	
	public GDPolyline(Polyline pl){
		mPolyline = pl;
	}
	
	@Override
	public float getWidth() {
		return mPolyline.getWidth();
	}

	@Override
	public void setWidth(float width) {
		mPolyline.setWidth(width);
	}

	@Override
	public int getColor() {
		return mPolyline.getColor();
	}

	@Override
	public void setColor(int color) {
		mPolyline.setColor(color);
	}

	@Override
	public float getZIndex() {
		return mPolyline.getZIndex();
	}

	@Override
	public void setZIndex(float zIndex) {
		mPolyline.setZIndex(zIndex);
	}

	@Override
	public boolean isVisible() {
		return mPolyline.isVisible();
	}

	@Override
	public void setVisible(boolean visible) {
		mPolyline.setVisible(visible);
	}

	@Override
	public boolean isDottedLine() {
		// Only a getter is offered here; the dotted style is fixed when addPolyLine builds the
		// line.
		return mPolyline.isDottedLine();
	}

	@Override
	public void remove() {
		mPolyline.remove();
	}

	@Override
	public List<XLatLng> getPoints() {
		// Each call returns a new converted list; editing it does not change the line.
		return GDMap.toXLatLngs(mPolyline.getPoints());
	}

}

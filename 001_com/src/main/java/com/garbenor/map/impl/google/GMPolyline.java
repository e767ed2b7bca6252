/*
 * Wraps one Google Polyline as an XPolyline, forwarding width, color, z-index and visibility and
 * converting its points. GMMap subclasses it for textured lines so that hiding or removing the
 * line also acts on their markers.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.Polyline;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolyline;

import java.util.List;

public class GMPolyline implements XPolyline{
	Polyline mPolyline ;
	
	public GMPolyline(Polyline polyline) {
		mPolyline = polyline;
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
		// Always false here; GMMap returns dotted lines through a separate wrapper that reports
		// true.
		return false;
	}

	@Override
	public List<XLatLng> getPoints() {
		return GMMap.toXLatLngs(mPolyline.getPoints());
	}

	@Override
	public void remove() {
		mPolyline.remove();
	}
	
}

/*
 * Wraps an AMap Marker and forwards each XMarker call to it. Positions are converted with the
 * GDMap helpers, and icons are unwrapped from or wrapped in GDBitmapDescriptor.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;

import java.util.ArrayList;
import java.util.List;

public class GDMarker implements XMarker{

	/**
	 * The package-private native marker that every method forwards to.
	 */
	Marker mMarker;
	
	public GDMarker(Marker m){
		mMarker = m;
	}
	
	@Override
	public void setPosition(XLatLng ll) {
		mMarker.setPosition(GDMap.toLatLng(ll));
	}

	@Override
	public void setAnchor(float fx, float fy) {
		mMarker.setAnchor(fx, fy);
	}

	@Override
	public void setIcon(XBitmapDescriptor xbd) {
		// Only GD-made descriptors are accepted; others fail the cast.
		mMarker.setIcon(((GDBitmapDescriptor)xbd).mBd);
	}

	@Override
	public void setTitle(String sTitle) {
		mMarker.setTitle(sTitle);
	}

	@Override
	public void setSnippet(String sSnippet) {
		mMarker.setSnippet(sSnippet);
	}

	@Override
	public void setDraggable(boolean bDraggable) {
		mMarker.setDraggable(bDraggable);
	}

	@Override
	public void setVisible(boolean bVisible) {
		mMarker.setVisible(bVisible);
	}

	@Override
	public void setPerspective(boolean bPerspective) {
		mMarker.setPerspective(bPerspective);
	}

	@Override
	public void setRotateAngle(int iRotateAngle) {
		mMarker.setRotateAngle(iRotateAngle);
	}

	@Override
	public void setFlat(boolean bIsFlat) {
		mMarker.setFlat(bIsFlat);
	}

	@Override
	public void setToTop() {
		mMarker.setToTop();
	}

	@Override
	public void remove() {
		mMarker.remove();
	}

	@Override
	public void destroy() {
		mMarker.destroy();
	}

	@Override
	public void setObject(Object object) {
		// The object is stored on the AMap marker itself, so it can be read back through any
		// wrapper of the same marker, including the new one built by the click listener.
		mMarker.setObject(object);
	}

	@Override
	public XLatLng getPosition() {
		return GDMap.toXLatLng(mMarker.getPosition());
	}

	@Override
	public List<XBitmapDescriptor> getIcons() {
		// Each call builds a new list of new wrappers in the marker's icon order; changing this
		// list does not change the marker.
		List<XBitmapDescriptor> xbds = new ArrayList<XBitmapDescriptor>();
		for(BitmapDescriptor bd:mMarker.getIcons()){
			xbds.add(new GDBitmapDescriptor(bd));
		}
		return xbds;
	}

	@Override
	public Object getObject() {
		return mMarker.getObject();
	}

	@Override
	public boolean isVisible() {
		return mMarker.isVisible();
	}

}

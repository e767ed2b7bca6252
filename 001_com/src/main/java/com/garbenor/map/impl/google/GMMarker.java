/*
 * Wraps one Google Marker as an XMarker. It forwards setters and getters, converts positions
 * through GMMap's helpers and unwraps GMBitmapDescriptor icons. It also holds caller data and a
 * record of the icons set on it.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;

import java.util.ArrayList;
import java.util.List;

public class GMMarker implements XMarker{
	
	/**
	 * Each distinct descriptor passed to setIcon, in first-set order; the icon given at creation
	 * through addMarker is not recorded.
	 */
	List<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();
	Marker mMarker;
	/**
	 * Caller data held only in this wrapper, not on the Google marker.
	 */
	Object mObject;
	
	public GMMarker(Marker m) {
		mMarker = m;
	}
	
	@Override
	public void setPosition(XLatLng ll) {
		mMarker.setPosition(GMMap.toLatLng(ll));
	}

	@Override
	public void setAnchor(float fx, float fy) {
		mMarker.setAnchor(fx, fy);
	}

	@Override
	public void setIcon(XBitmapDescriptor xbd) {
		// An icon that is not a GMBitmapDescriptor throws ClassCastException before anything is
		// recorded.
		mMarker.setIcon(((GMBitmapDescriptor)xbd).mBd);
		if(!mIcons.contains(((GMBitmapDescriptor)xbd).mBd)){
			mIcons.add(((GMBitmapDescriptor)xbd).mBd);
		}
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
	}

	@Override
	public void setRotateAngle(int iRotateAngle) {
		// The int angle widens to the float rotation the Google API takes.
		mMarker.setRotation(iRotateAngle);
	}

	@Override
	public void setFlat(boolean bIsFlat) {
		mMarker.setFlat(bIsFlat);
	}

	@Override
	public void setObject(Object object) {
		mObject = object;
	}

	

	@Override
	public void setToTop() {
		
	}

	@Override
	public XLatLng getPosition() {
		return GMMap.toXLatLng(mMarker.getPosition());
	}

	@Override
	public List<XBitmapDescriptor> getIcons() {
		// Each call returns a new list of new wrappers around the recorded descriptors; the list
		// is empty when setIcon was never called.
		List<XBitmapDescriptor> xbds = new ArrayList<XBitmapDescriptor>();
		if(mIcons != null && mIcons.size() > 0){
			for(BitmapDescriptor bd :mIcons){
				xbds.add(new GMBitmapDescriptor(bd));
			}
		}
		return xbds;
	}

	@Override
	public Object getObject() {
		return mObject;
	}

	@Override
	public boolean isVisible() {
		return mMarker.isVisible();
	}

	@Override
	public void remove() {
		mMarker.remove();
	}

	@Override
	public void destroy() {
		mMarker.remove();
	}
	
}

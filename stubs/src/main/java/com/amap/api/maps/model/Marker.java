/*
 * Stand-in for the AMap map SDK's Marker: kept in its map's in-memory list; the icons it has
 * shown are remembered in order.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Marker extends Overlay {

	private LatLng mPosition;
	private List<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();
	private float mAnchorX;
	private float mAnchorY;
	private String mTitle;
	private String mSnippet;
	private boolean mDraggable;
	private boolean mPerspective;
	private boolean mFlat;
	private int mRotateAngle;
	private Object mObject;
	private List<Overlay> mTopList;

	public Marker(MarkerOptions o) {
		mPosition = o.mPosition;
		if (o.mIcon != null) {
			mIcons.add(o.mIcon);
		}
		mAnchorX = o.mAnchorX;
		mAnchorY = o.mAnchorY;
		mTitle = o.mTitle;
		mSnippet = o.mSnippet;
		mDraggable = o.mDraggable;
		mVisible = o.mVisible;
		mPerspective = o.mPerspective;
		mFlat = o.mFlat;
		mRotateAngle = (int) o.mRotateAngle;
	}

	@Override
	public void attach(List<Overlay> owner) {
		super.attach(owner);
		mTopList = owner;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setAnchor(float x, float y) {
		mAnchorX = x;
		mAnchorY = y;
	}

	public float getAnchorY() {
		return mAnchorY;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcons.remove(icon);
		mIcons.add(0, icon);
	}

	/** The icon shown is the first. */
	public ArrayList<BitmapDescriptor> getIcons() {
		return new ArrayList<BitmapDescriptor>(mIcons);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setDraggable(boolean b) {
		mDraggable = b;
	}

	public void setPerspective(boolean b) {
		mPerspective = b;
	}

	public void setRotateAngle(float angle) {
		mRotateAngle = (int) angle;
	}

	public void setFlat(boolean b) {
		mFlat = b;
	}

	/** Moves the marker to the end of its map's list, where it is drawn and hit first. */
	public void setToTop() {
		if (!isRemoved() && mTopList != null) {
			mTopList.remove(this);
			mTopList.add(this);
		}
	}

	public void destroy() {
		remove();
		mIcons.clear();
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}
}

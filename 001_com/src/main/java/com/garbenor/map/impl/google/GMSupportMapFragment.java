package com.garbenor.map.impl.google;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.garbenor.core.XApplication;

/**
 * Map fragment whose view sits in a GMTouchableWrapper, so GMMap sees the drags on the map.
 */
public class GMSupportMapFragment extends SupportMapFragment {

	private GMTouchableWrapper mTouchableWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		getTouchableWrapper().removeAllViews();
		if (mTouchableWrapper.getParent() instanceof ViewGroup) {
			((ViewGroup) mTouchableWrapper.getParent()).removeView(mTouchableWrapper);
		}
		getTouchableWrapper().addView(mapView);
		return mTouchableWrapper;
	}

	/**
	 * Made on first use, so GMMap can take it before the view exists.
	 */
	public GMTouchableWrapper getTouchableWrapper() {
		if (mTouchableWrapper == null) {
			mTouchableWrapper = new GMTouchableWrapper(XApplication.getApplication());
		}
		return mTouchableWrapper;
	}

}

/*
 * Stand-in for the AMap search SDK's GeocodeSearch. Reverse geocoding answers, on the main
 * thread, with the address of the nearest place of the stand-in's place list (code 1000); a point
 * far from every place gets an address without text.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		StandInPlaces.Place p = StandInPlaces.nearest(query.getPoint().getLatitude(),
				query.getPoint().getLongitude(), StandInPlaces.AREA_RADIUS);
		return p == null ? new RegeocodeAddress(null, null) : new RegeocodeAddress(p.getAddress(), p.city);
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(result, 1000);
				}
			}
		});
	}
}

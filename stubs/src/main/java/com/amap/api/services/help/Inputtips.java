/*
 * Stand-in for the AMap search SDK's Inputtips: suggestions, on the main thread, from the places
 * of the stand-in's place list whose name or address holds the typed text (code 1000).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private InputtipsListener mListener;

	public Inputtips(Context context, InputtipsListener listener) {
		mListener = listener;
	}

	public void requestInputtips(String keyword, String city) {
		final List<Tip> tips = new ArrayList<Tip>();
		for (StandInPlaces.Place p : StandInPlaces.search(keyword, city)) {
			tips.add(new Tip(p.name, p.city + p.district, p.getPoint()));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetInputtips(tips, 1000);
			}
		});
	}
}

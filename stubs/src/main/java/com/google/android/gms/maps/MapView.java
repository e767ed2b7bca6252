/*
 * Stand-in for Google Maps' MapView: a plain view (no tiles) that gives its size to its
 * GoogleMap and passes taps on to it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private GoogleMap mMap;

	public MapView(Context context) {
		this(context, new GoogleMap());
	}

	MapView(Context context, GoogleMap map) {
		super(context);
		mMap = map;
		setBackgroundColor(Color.rgb(0xe8, 0xe6, 0xdf));
		setClickable(true);
	}

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mMap.setViewSize(w, h, getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mMap.onTap(Math.round(event.getX()), Math.round(event.getY()));
		}
		return true;
	}
}

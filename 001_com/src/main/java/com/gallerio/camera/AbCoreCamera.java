/*
 * The camera core's contract: lifecycle calls that start from a preview SurfaceView, touch
 * forwarding, and separate calls for fast and automatic focus and snapping.
 */
package com.gallerio.camera;

import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * 照相核心接口：生命周期、对焦与拍照
 */
public interface AbCoreCamera {

	void onCreate(SurfaceView surface);

	void onResume();

	void onPause();

	void onStop();

	boolean dispatchTouchEvent(MotionEvent m);

	/**
	 * 快速拍照
	 */
	void doFastSnap();

	/**
	 * 快速对焦
	 */
	void doFastFocus(boolean updatePareams);

	/**
	 * 自动拍照
	 */
	void doSnap();

	/**
	 * 自动对焦
	 */
	void doFocus(boolean pressed);
}

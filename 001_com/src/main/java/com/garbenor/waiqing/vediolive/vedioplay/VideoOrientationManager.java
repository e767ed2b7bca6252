/*
 * Turns raw device orientation readings into one of four rotation angles, passes each accepted
 * angle to QavsdkControl.setRotation, and notifies a listener when the angle changes.
 * registerOrientationListener creates one static instance, startOrientationListener enables it and
 * attaches a listener, and stopOrientationListener disables and discards it, after which
 * registration must run again. Each reading is throttled to one per 300 ms and ignored unless it
 * is at least 45 degrees from the last accepted reading.
 */
package com.garbenor.waiqing.vediolive.vedioplay;

import android.content.Context;
import android.view.OrientationEventListener;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.vediolive.vedioback.QavsdkControl;

public class VideoOrientationManager extends OrientationEventListener {
	
	VideoOrientationListener listenr;

	/**
	 * -1 means no accepted reading yet; the first event treats it as 0.
	 */
	int mLastOrientation = -1;
	/**
	 * Starting at -1 guarantees the first computed angle differs and is reported.
	 */
	int mRotationAngle = -1;
	long mLastTime = 0;
	private static VideoOrientationManager mOrientationEventListener;
	
	public static void registerOrientationListener() {
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new VideoOrientationManager(XApplication.getApplication());
		}
	}

	public static void startOrientationListener(VideoOrientationListener listenr) {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.enable();
			mOrientationEventListener.listenr = listenr;
		}
	}

	public static void stopOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
			mOrientationEventListener.listenr = null;
		}
		// Cleared even when already null, so a later start does nothing until registration builds
		// a new instance.
		mOrientationEventListener = null;
	}

	public VideoOrientationManager(Context context) {
		super(context);
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation != ORIENTATION_UNKNOWN) {
			long currentTime = System.currentTimeMillis();
			// Handle at most one change every 300 ms
			if ((currentTime - mLastTime) > 300) {
				// The time is recorded before the 45-degree filter, so a rejected reading still
				// opens a new 300 ms window.
				mLastTime = System.currentTimeMillis();
				if (mLastOrientation < 0) {
					mLastOrientation = 0;
				}
				// Example: last 0, reading 30 gives 30 and is dropped, and reading 50 is accepted.
				// Last 350, reading 10 gives -340 and is accepted.
				if ((orientation - mLastOrientation) >= 45
						|| (orientation - mLastOrientation) <= -45) {
					mLastOrientation = orientation;
				} else {
					return;
				}
				int rotationAngle;
				// Buckets: 315 to 359 and 0 to 44 map to 0, 45 to 134 to 90, 135 to 224 to 180,
				// and the rest (225 to 314) to 270; for example, 100 maps to 90.
				if ((orientation > 314) || (orientation < 45)) {
					if (QavsdkControl.getInstance() != null) {
						QavsdkControl.getInstance().setRotation(0);
					}
					rotationAngle = 0;
				} else if ((orientation > 44) && (orientation < 135)) {
					if (QavsdkControl.getInstance() != null) {
						QavsdkControl.getInstance().setRotation(90);
					}
					rotationAngle = 90;
				} else if ((orientation > 134) && (orientation < 225)) {
					if (QavsdkControl.getInstance() != null) {
						QavsdkControl.getInstance().setRotation(180);
					}
					rotationAngle = 180;
				} else {
					if (QavsdkControl.getInstance() != null) {
						QavsdkControl.getInstance().setRotation(270);
					}
					rotationAngle = 270;
				}
				// setRotation fires on every accepted reading, but the listener fires only on a
				// change of angle, and mRotationAngle is updated only while a listener is
				// attached.
				if (listenr != null && mRotationAngle != rotationAngle) {
					mRotationAngle = rotationAngle;
					listenr.onOrientationChanged(mRotationAngle);
				}
			}
		}
	}
	
	public interface VideoOrientationListener{
		public void onOrientationChanged(int rotationAngle);
	}

}

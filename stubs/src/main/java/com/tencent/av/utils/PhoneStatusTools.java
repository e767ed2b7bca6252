/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.utils;

import android.content.Context;
import android.content.res.Configuration;

public class PhoneStatusTools {
	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders sizes by width, then height, smallest first.
 */
public class CameraSizeComparator implements Comparator<Camera.Size> {
	@Override
	public int compare(Camera.Size a, Camera.Size b) {
		if (a.width != b.width) {
			return a.width < b.width ? -1 : 1;
		}
		return a.height == b.height ? 0 : (a.height < b.height ? -1 : 1);
	}
}

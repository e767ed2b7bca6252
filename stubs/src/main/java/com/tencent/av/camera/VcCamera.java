/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.camera;

/**
 * Whether AVVideoCtrl holds the camera open.
 */
public class VcCamera {
	public static boolean isCameraOpened = false;
}

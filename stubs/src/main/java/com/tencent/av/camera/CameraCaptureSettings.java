/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.camera;

/**
 * The capture size that AVVideoCtrl asks the camera for.
 */
public class CameraCaptureSettings {
	public static int initial_width = 640;
	public static int initial_height = 480;
}

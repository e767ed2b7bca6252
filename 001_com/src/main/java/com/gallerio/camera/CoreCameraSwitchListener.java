/*
 * Receives the camera device after it is opened or switched.
 */
package com.gallerio.camera;

import android.hardware.Camera;

/**
 * 摄像头打开或切换后的监听
 */
public interface CoreCameraSwitchListener {

	void onCameraSwitched(Camera cameradevice);
}

/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.sdk;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.tencent.av.camera.CameraCaptureSettings;
import com.tencent.av.camera.VcCamera;

import java.util.List;

/**
 * Opens the camera for a context and hands each preview frame to the pre-process callback.
 */
public class AVVideoCtrl {

	public static final int FRONT_CAMERA = 0;
	public static final int BACK_CAMERA = 1;
	/**
	 * The frame format: YV12.
	 */
	public static final int COLOR_FORMAT_I420 = 842094169;

	public static class VideoFrame {
		public byte[] data;
		public int dataLen;
		public int width;
		public int height;
		public int rotate;
		public int videoFormat;
		public int srcType;
		public String identifier;
	}

	public static abstract class EnableCameraCompleteCallback {
		protected void onComplete(boolean enable, int result) {
		}
	}

	public static abstract class SwitchCameraCompleteCallback {
		protected void onComplete(int cameraId, int result) {
		}
	}

	public interface CameraPreviewChangeCallback {
		void onCameraPreviewChangeCallback(int cameraId);
	}

	public static abstract class LocalVideoPreProcessCallback {
		public void onFrameReceive(VideoFrame frame) {
		}
	}

	private final AVContext context;
	private Camera camera;
	private int cameraId = -1;
	private CameraPreviewChangeCallback previewChangeCallback;
	private LocalVideoPreProcessCallback preProcessCallback;

	AVVideoCtrl(AVContext context) {
		this.context = context;
	}

	public void setCameraPreviewChangeCallback(CameraPreviewChangeCallback cb) {
		previewChangeCallback = cb;
	}

	public void setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback cb) {
		preProcessCallback = cb;
	}

	public Object getCamera() {
		return camera;
	}

	public Object getCameraHandler() {
		return context.handler;
	}

	public String getQualityTips() {
		if (camera == null) {
			return "";
		}
		Camera.Size s = camera.getParameters().getPreviewSize();
		return s.width + "*" + s.height;
	}

	/**
	 * Opens (or closes) the front (0) or back (1) camera; returns nonzero when the device has no
	 * such camera or it cannot be opened.
	 */
	public int enableCamera(int id, boolean enable, final EnableCameraCompleteCallback cb) {
		if (enable) {
			if (camera != null && cameraId == id) {
				postComplete(cb, true, 0);
				return 0;
			}
			release();
			int result = open(id);
			if (result != 0) {
				return result;
			}
		} else {
			release();
		}
		postComplete(cb, enable, 0);
		if (context.room != null) {
			context.room.setHasCamera(enable);
		}
		return 0;
	}

	public int switchCamera(final int id, final SwitchCameraCompleteCallback cb) {
		if (camera == null) {
			return 1;
		}
		int old = cameraId;
		release();
		final int result = open(id);
		if (result != 0) {
			open(old);
		}
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onComplete(id, result);
				if (result == 0 && previewChangeCallback != null) {
					previewChangeCallback.onCameraPreviewChangeCallback(id);
				}
			}
		});
		return 0;
	}

	private void postComplete(final EnableCameraCompleteCallback cb, final boolean enable, final int result) {
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onComplete(enable, result);
			}
		});
	}

	private int open(int id) {
		int facing = id == FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int index = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return 1;
		}
		try {
			camera = Camera.open(index);
		} catch (RuntimeException e) {
			camera = null;
			return 2;
		}
		cameraId = id;
		final int rotate = info.orientation;
		try {
			Camera.Parameters p = camera.getParameters();
			Camera.Size size = closest(p.getSupportedPreviewSizes());
			if (size != null) {
				p.setPreviewSize(size.width, size.height);
			}
			List<Integer> formats = p.getSupportedPreviewFormats();
			if (formats != null && formats.contains(ImageFormat.YV12)) {
				p.setPreviewFormat(ImageFormat.YV12);
			}
			camera.setParameters(p);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera c) {
				if (preProcessCallback == null || data == null) {
					return;
				}
				Camera.Size s = c.getParameters().getPreviewSize();
				VideoFrame f = new VideoFrame();
				f.data = data;
				f.dataLen = data.length;
				f.width = s.width;
				f.height = s.height;
				f.rotate = rotate;
				f.videoFormat = COLOR_FORMAT_I420;
				f.srcType = cameraId == FRONT_CAMERA ? 1 : 0;
				f.identifier = context.identifier;
				preProcessCallback.onFrameReceive(f);
			}
		});
		try {
			camera.startPreview();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		VcCamera.isCameraOpened = true;
		return 0;
	}

	private static Camera.Size closest(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		for (Camera.Size s : sizes) {
			long diff = Math.abs(s.width - CameraCaptureSettings.initial_width)
					+ Math.abs(s.height - CameraCaptureSettings.initial_height);
			if (diff < bestDiff) {
				best = s;
				bestDiff = diff;
			}
		}
		return best;
	}

	void release() {
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (RuntimeException e) {
				// already released by its user
			}
			camera = null;
			cameraId = -1;
			VcCamera.isCameraOpened = false;
		}
	}
}

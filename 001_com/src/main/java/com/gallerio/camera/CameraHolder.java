/*
 * Keeps one process-wide android Camera and counts its users, which open and release hold at 0 or
 * 1. open either creates the device, retrying when asked to wait, or reconnects a kept device and
 * restores its saved parameters. release stops the preview and frees the device. If keep() has set
 * a deadline 3 s ahead, the freeing is instead posted to a background HandlerThread, and it goes
 * ahead only if nobody has reopened the camera by then. switchCamera swaps between ids 0 and 1 and
 * reports each outcome to the listener. The public methods and the handler all lock on this
 * instance.
 */
package com.gallerio.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gallerio.activity.VedioLiveDebugLog;

import java.io.IOException;

public class CameraHolder {


	@SuppressWarnings("unused")
	private static final String TAG = "CameraHolder";
	/**
	 * Message for a deferred release; open removes any pending one.
	 */
	private static final int RELEASE_CAMERA = 1;

	private static CameraHolder sHolder;

	private Camera mCameraDevice;
	/**
	 * Wall-clock time in milliseconds before which release is postponed; 0 means no delay.
	 */
	private long mKeepBeforeTime = 0;
	private int mUsers = 0;
	/**
	 * Camera id in use: 0 or 1 here, and always 0 below API 9.
	 */
	private int positon = 0;
	private final Handler mHandler;
	/**
	 * Captured at open and switch and reapplied after reconnect.
	 */
	private Camera.Parameters mParameters;
	private CameraHolderListener listener;

	private CameraHolder() {
		// A dedicated thread runs deferred releases, so no looper is needed on the caller's
		// thread.
		HandlerThread ht = new HandlerThread(TAG);
		ht.start();
		mHandler = new MyHandler(ht.getLooper());
	}

	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	public void setListener(CameraHolderListener listener) {
		this.listener = listener;
	}

	public Camera getCamera() {
		return mCameraDevice;
	}
	
	public int getCameraId(){
		return positon;
	}

	@SuppressLint("NewApi")
	public synchronized Camera open(boolean waite)
			throws CoreCamera.CameraHardwareException {

		// Allows a single user, so a second open without release throws AssertionError.
		Assert(mUsers == 0);
		if (mCameraDevice == null) {
			RuntimeException re = null;
			int times = 0;
			// With waite set, tries up to 16 times at 300 ms intervals (about 4.8 s); without it,
			// tries once.
			do {
				try {
					if (android.os.Build.VERSION.SDK_INT > 8) {
						mCameraDevice = Camera.open(positon);
					} else {
						mCameraDevice = Camera.open();
						positon = 0;
					}

					mParameters = mCameraDevice.getParameters();
				} catch (RuntimeException e) {
					VedioLiveDebugLog.write("create mCameraDevice null");
					re = e;
					if (waite) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e1) {
						}
						times++;
					}
				}

			} while ((times < 16) && waite && (mCameraDevice == null));
			// Rethrows the last RuntimeException, wrapped in a CameraHardwareException.
			if(mCameraDevice==null){
				if(re!=null)
					throw new CoreCamera.CameraHardwareException(re);
			}
		} else {
			try {
				// Reached when a kept camera was never freed, so the existing device is
				// reconnected instead of opened again.
				mCameraDevice.reconnect();
			} catch (IOException e) {
				Log.e(TAG, "reconnect failed.");
				throw new CoreCamera.CameraHardwareException(e);
			}
			mCameraDevice.setParameters(mParameters);
		}

		++mUsers;
		// Cancels a pending deferred release so the device just handed out is not freed.
		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;
		return mCameraDevice;
	}

	public synchronized Camera tryOpen() {
		try {
			// Returns null instead of throwing when the camera is busy or fails to open; "eng"
			// builds rethrow instead.
			return mUsers == 0 ? open(false) : null;
		} catch (CoreCamera.CameraHardwareException e) {
			if ("eng".equals(Build.TYPE))
				throw new RuntimeException(e);
			return null;
		}
	}

	@SuppressLint("NewApi")
	public synchronized Camera.Parameters switchCamera()
			throws CoreCamera.CameraHardwareException {
		Camera.Parameters parameters = null;
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			int numberOfCameras = Camera.getNumberOfCameras();
			// With one camera or no open device, nothing changes and null is returned.
			if (numberOfCameras > 1 && mCameraDevice != null) {
				if (positon == 0) {
					// 此时切换为前置摄像头
					mCameraDevice.setPreviewCallbackWithBuffer(null);
					mCameraDevice.stopPreview();
					mCameraDevice.release();
					mCameraDevice.setZoomChangeListener(null);
					try {
						positon = 1;
						mCameraDevice = Camera.open(positon);
						if (listener != null)
							listener.switchCameraResult(positon, true);

					} catch (RuntimeException e) {
						// If the front camera fails to open, falls back to the default camera and
						// reports a failure for id 1.
						try {
							mCameraDevice = Camera.open();
							positon = 0;
							if (listener != null)
								listener.switchCameraResult(positon + 1, false);

						} catch (RuntimeException e1) {
							Log.e(TAG, "fail to connect Camera", e1);
							mCameraDevice = null;
							throw new CoreCamera.CameraHardwareException(e1);
						}
					}
					mParameters = mCameraDevice.getParameters();
				} else if (positon == 1) {
					// 此时切换为后置摄像头
					mCameraDevice.setPreviewCallbackWithBuffer(null);
					mCameraDevice.stopPreview();
					mCameraDevice.release();
					mCameraDevice.setZoomChangeListener(null);
					try {
						positon = 0;
						mCameraDevice = Camera.open(positon);
						if (listener != null)
							listener.switchCameraResult(positon, true);

					} catch (RuntimeException e) {
						// If the back camera fails to open, falls back to reopening id 1.
						try {
							positon = 1;
							mCameraDevice = Camera.open(positon);
							if (listener != null)
								listener.switchCameraResult(positon - 1, false);

						} catch (RuntimeException e1) {
							Log.e(TAG, "fail to connect Camera", e1);
							mCameraDevice = null;
							throw new CoreCamera.CameraHardwareException(e1);
						}
					}
					mParameters = mCameraDevice.getParameters();
				}
				// Handed back so the caller can configure the newly opened device.
				parameters = mParameters;
			}
		}
		return parameters;
	}

	public synchronized void release() {
		Assert(mUsers == 1);
		--mUsers;
		if (mCameraDevice != null) {
			mCameraDevice.stopPreview();
			releaseCamera();
		}
	}

	private synchronized void releaseCamera() {
		Assert(mUsers == 0);
		Assert(mCameraDevice != null);
		long now = System.currentTimeMillis();
		// Example: keep() at t=1000 sets the deadline to 4000, so a release at 2500 posts a
		// message that fires 1500 ms later.
		if (now < mKeepBeforeTime) {
			mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime
					- now);
			return;
		}
		mCameraDevice.release();
		mCameraDevice = null;
	}

	public synchronized void keep() {
		Assert(mUsers == 1 || mUsers == 0);
		mKeepBeforeTime = System.currentTimeMillis() + 3000;
	}

	public static void Assert(boolean cond) {
		if (!cond) {
			throw new AssertionError();
		}
	}

	private class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELEASE_CAMERA:
				synchronized (CameraHolder.this) {
					// Checks the user count again, because open may have run before this message
					// was handled.
					if (mUsers == 0)
						releaseCamera();
					break;
				}
			}
		}
	}

	public interface CameraHolderListener {
		void switchCameraResult(int cameraId, boolean result);
	}
}

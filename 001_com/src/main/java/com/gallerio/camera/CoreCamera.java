/*
 * Wraps an android.hardware.Camera for an Activity. It opens the device through the CameraHolder
 * singleton, shows preview in a SurfaceView, and drives autofocus, zoom, snapshots and
 * asynchronous JPEG saving. The host forwards lifecycle calls (onCreate, onResume, onPause,
 * onStop, onDestory), and the SurfaceHolder callbacks arrive on their own; preview only starts
 * when the object is not pausing and the activity is not finishing. Shared fields (mFocusState,
 * mFastFocusState, mStatus, mPreviewing, mZoomState) decide which actions may run, and the
 * registered listener lists are notified whenever focus state, the open device or zoom capability
 * changes. Captured JPEG bytes go to ImageCapture, which writes them on an AsyncTask, can decode a
 * thumbnail, and reports each result to the CoreCameraListener.
 */
package com.gallerio.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.example.test.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CoreCamera implements AbCoreCamera, SurfaceHolder.Callback {

	/**
	 * Passed to CameraHolder.open each time ensureCameraDevice opens a device; being static, it
	 * applies to every instance.
	 */
	public static boolean NeedWaite_OpenCameraDevice = false;// 是否需要等待摄像头解锁
	/**
	 * Milliseconds: 2 * 60 * 1000 = 120000, so keepScreenOnAwhile keeps the screen on for two
	 * minutes after its last call.
	 */
	public static int SCREEN_DELAY = 2 * 60 * 1000;

	/**
	 * Called from startPreview on each successful start, once per registered listener, with the
	 * zoom support flag and the maximum zoom value.
	 */
	public interface CoreCameraZoomListene {// 缩放改变监听回调
		void coreCameraZoomInint(boolean smoothZoomSupported, int maxZoomValue);
	}

	/**
	 * Message codes for MainHandler; FIRST_TIME_INIT, RESTART_PREVIEW and CLEAR_SCREEN_DELAY are
	 * the ones handleMessage acts on.
	 */
	private static final int CROP_MSG = 1;
	private static final int FIRST_TIME_INIT = 2;
	private static final int RESTART_PREVIEW = 3;
	private static final int CLEAR_SCREEN_DELAY = 4;
	/**
	 * A value of mStatus, not a message code; onSnap sets it, and startPreview puts mStatus back
	 * to IDLE.
	 */
	private static final int SNAPSHOT_IN_PROGRESS = 2;
	/**
	 * ToneGenerator volume on its 0 to 100 scale, so the focus beep plays at full volume.
	 */
	private static final int FOCUS_BEEP_VOLUME = 100;
	/**
	 * Zoom states: startSmoothZoom moves STOPPED to START, a new target during a running zoom
	 * moves START to STOPPING, and ZoomListener either restarts toward the target or returns to
	 * STOPPED.
	 */
	private static final int ZOOM_STOPPED = 0;
	private static final int ZOOM_START = 1;
	private static final int ZOOM_STOPPING = 2;
	/**
	 * Window brightness on the 0 to 1 scale; applied only when the system brightness mode is
	 * automatic.
	 */
	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

	/**
	 * Values shared by mFocusState and mFastFocusState; only mFocusState uses
	 * FOCUSING_SNAP_ON_FINISH, which means a snap is waiting for the autofocus result.
	 */
	public static final int FOCUS_NOT_STARTED = 0;
	public static final int FOCUSING = 1;
	public static final int FOCUSING_SNAP_ON_FINISH = 2;
	public static final int FOCUS_SUCCESS = 3;
	public static final int FOCUS_FAIL = 4;

	/**
	 * Value of mStatus whenever no snapshot is running.
	 */
	private static final int IDLE = 1; // preview is active

	/**
	 * Set by onPause and cleared by onResume; startPreview, the zoom setters, onSnap and the JPEG
	 * callback all return early while it is true.
	 */
	private boolean mPausing = false;// 是否处于不可使用状态
	/**
	 * True only after startPreview succeeded; stopPreview, closeCamera and switchCamera clear it,
	 * and so does capture, because takePicture stops the preview.
	 */
	private boolean mPreviewing;// 摄像头Preview是否显示

	private Activity mActivity;
	private SurfaceView mSurfaceView;
	/**
	 * Written by surfaceChanged before any early return, so it holds the latest surface size even
	 * when no camera is open.
	 */
	private int surfaceheight;
	private int surfacewidth;

	private boolean mSmoothZoomSupported = false;
	private int mFocusState = FOCUS_NOT_STARTED;// 自动对焦状态
	private int mFastFocusState = FOCUS_NOT_STARTED;// 手动对焦状态
	/**
	 * Zoom level a smooth zoom should end at; ZoomListener compares each stop position against it.
	 */
	private int mTargetZoomValue;// 缩放目标值
	private int mZoomState = ZOOM_STOPPED;
	private GestureDetector mGestureDetector;
	private int mStatus = IDLE;// 当前照相状态
	protected int mCameraId;
	/**
	 * Replaced whenever a device is opened or switched, and set to null by closeCamera and at the
	 * start of switchCamera.
	 */
	public Camera mCameraDevice;

	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Last rounded orientation in degrees; starts at 90 and only the orientation listener changes
	 * it.
	 */
	private int mLastOrientation = 90;

	/**
	 * Created in onResume and set to null in onPause, so snapping and saving are only possible
	 * between those two calls.
	 */
	private ImageCapture mImageCapture = null;
	/**
	 * When true, each successful save also decodes and delivers a thumbnail.
	 */
	private boolean mGetThumbPic = true;
	private ToneGenerator mFocusToneGenerator;
	private OrientationEventListener mOrientationListener;

	/**
	 * Refreshed by checkStorage and after every picture; canTakePicture requires at least one.
	 */
	private int mPicturesRemaining;// 可以保存图片数量
	private ContentProviderClient mMediaProviderClient;// 媒体库提供者

	/**
	 * Set by the worker thread in onCreate; while true, onResume does not try startPreview again.
	 */
	private boolean mStartPreviewFail = false;// 摄像头Preview启动错误
	/**
	 * Guards unregisterReceiver in onPause so it only runs after installIntentFilter registered
	 * the receiver.
	 */
	private boolean mDidRegister = false;// 是否注册广播
	/**
	 * Set at the end of initializeFirstTime; after that, resumes and surface changes call
	 * initializeSecondTime instead.
	 */
	private boolean mFirstTimeInitialized;// 摄像头是否已初始化

	private CoreCameraListener mCameralistener;// 主要为了实现照片存储路径
	private List<CoreCameraSwitchListener> mCameraChangeListener;
	private List<CoreCameraFocusListener> mCameraFocusListeners;
	private List<CoreCameraZoomListene> mCameraZoomListeners;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * deferred setup and screen-timeout work run there.
	 */
	private final Handler mHandler = new MainHandler();
	public final ZoomListener mZoomListener = new ZoomListener();
	private final ErrorCallback mErrorCallback = new ErrorCallback();
	/**
	 * Recounts free space on every media state broadcast; registered by installIntentFilter and
	 * removed in onPause.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_CHECKING)
					|| action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				checkStorage();
			}
		}
	};
	private final ShutterCallback mShutterCallback = new ShutterCallback();
	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	private CoreCameraSetting mCameraSettings;
	/**
	 * Preview callback buffer sized width * height * 3 / 2; for a 640x480 preview that is 460800
	 * bytes.
	 */
	private byte[] buffer;

	/**
	 * Only one buffer is queued per startPreview, so frames keep arriving only if this callback
	 * hands the buffer back with addCallbackBuffer.
	 */
	private Camera.PreviewCallback mPreviewCallBack;// 预览数据回调

	/**
	 * Pictures are written here; when the external cache directory is unavailable it stays null
	 * and directStoreImage reports a save failure instead.
	 */
	private String mSaveDirPath;

	/**
	 * Defaults the save directory to the external cache directory and gives the settings object a
	 * reference back to this camera.
	 */
	public CoreCamera(Activity c) {
		mActivity = c;
		File mPreviewSaveDirFiles = mActivity.getExternalCacheDir();
		if (mPreviewSaveDirFiles == null) {
			mSaveDirPath = null;
		} else {
			mSaveDirPath = mPreviewSaveDirFiles.getAbsolutePath();
		}
		mCameraSettings = new CoreCameraSetting(mActivity, this);
		mCameraChangeListener = new ArrayList<CoreCameraSwitchListener>();
		mCameraFocusListeners = new ArrayList<CoreCameraFocusListener>();
		mCameraZoomListeners = new ArrayList<CoreCameraZoomListene>();

	}

	/**
	 * 设置缩放-平滑
	 * 
	 * @param level
	 */
	public void setCameraZoomWithSmooth(int level) {
		// Ignored while paused, because the device may already be released.
		if (mPausing) {
			return;
		}
		// Example: a smooth zoom is running toward 10 (ZOOM_START) and level 20 arrives; the
		// target becomes 20, the state becomes ZOOM_STOPPING and the zoom is stopped, then
		// ZoomListener sees the stop at a value other than 20 and restarts toward 20.
		if (mSmoothZoomSupported) {
			// While already ZOOM_STOPPING only the target is updated; the pending stop callback
			// will pick it up.
			if (mTargetZoomValue != level && mZoomState != ZOOM_STOPPED) {
				mTargetZoomValue = level;
				if (mZoomState == ZOOM_START) {
					mZoomState = ZOOM_STOPPING;
					mCameraDevice.stopSmoothZoom();
				}
			} else if (mZoomState == ZOOM_STOPPED
					&& mCameraSettings.currentZoomValue() != level) {
				mTargetZoomValue = level;
				mCameraDevice.startSmoothZoom(level);
				mZoomState = ZOOM_START;
			}
		} else {
			// Without smooth zoom support the level is applied directly through the parameters.
			mCameraSettings.updateCameraZoomParametersWhenIdle(level);
		}
	}

	/**
	 * 设置缩放-立即生效
	 * 
	 * @param level
	 */
	public void setCameraZoomimmediately(int level) {
		if (mPausing) {
			return;
		}
		// Skips smooth zoom even on devices that support it.
		mCameraSettings.updateCameraZoomParametersWhenIdle(level);
	}

	/**
	 * 是否处于不可用状态
	 * 
	 * @return
	 */
	public boolean isPausing() {
		return mPausing;
	}

	/**
	 * 获取对焦状态
	 * 
	 * @return
	 */
	public int getFocusState() {
		return mFocusState;
	}

	/**
	 * 获取手动对焦状态
	 * 
	 * @return
	 */
	public int getFastFocusState() {
		return mFastFocusState;
	}

	/**
	 * 设置静默主要CoreCameraListener
	 * 
	 * @param mCameralistener
	 */
	public void setmCameralistener(CoreCameraListener mCameralistener) {
		this.mCameralistener = mCameralistener;
	}

	/**
	 * 添加监听
	 * 
	 * @param mCameraChangeListener
	 */
	public void addCameraChangeListener(
			CoreCameraSwitchListener mCameraChangeListener) {
		// Duplicates are ignored, so each listener is notified at most once per event.
		if (!this.mCameraChangeListener.contains(mCameraChangeListener)) {
			this.mCameraChangeListener.add(mCameraChangeListener);
		}
	}

	/**
	 * 删除监听
	 * 
	 * @param mCameraChangeListener
	 */
	public void removeCameraChangeListener(
			CoreCameraSwitchListener mCameraChangeListener) {
		this.mCameraChangeListener.remove(mCameraChangeListener);
	}

	/**
	 * 添加监听
	 * 
	 * @param mCameraChangeListener
	 */
	public void addCameraFocusListener(
			CoreCameraFocusListener mCameraChangeListener) {
		if (!mCameraFocusListeners.contains(mCameraChangeListener)) {
			mCameraFocusListeners.add(mCameraChangeListener);
		}
	}

	/**
	 * 删除监听
	 * 
	 * @param mCameraChangeListener
	 */
	public void removeCameraFocusChangeListener(
			CoreCameraFocusListener mCameraChangeListener) {
		mCameraFocusListeners.remove(mCameraChangeListener);
	}

	/**
	 * 添加监听
	 * 
	 * @param mCameraZoomListener
	 */
	public void addCameraZoomListener(
			CoreCameraZoomListene mCameraZoomListener) {
		if (!mCameraZoomListeners.contains(mCameraZoomListener)) {
			mCameraZoomListeners.add(mCameraZoomListener);
		}
	}

	/**
	 * 删除监听
	 * 
	 * @param mCameraZoomListener
	 */
	public void removeCameraZoomListener(
			CoreCameraZoomListene mCameraZoomListener) {
		mCameraZoomListeners.remove(mCameraZoomListener);
	}

	/**
	 * 设置打开摄像头监听（onStart调用之前）/(onPause调用）
	 * 
	 * @param cameraHolderListener
	 */
	public void setCameraHolderListener(CameraHolder.CameraHolderListener cameraHolderListener) {
		// Forwards to the singleton, so the listener applies to whatever uses CameraHolder, not
		// just this instance.
		CameraHolder.instance().setListener(cameraHolderListener);
	}

	/**
	 * 设置预览数据回调
	 * 
	 * @param mPreviewCallBack
	 */
	public void setPreviewCallBack(
			Camera.PreviewCallback mPreviewCallBack) {
		this.mPreviewCallBack = mPreviewCallBack;
	}

	/**
	 * 切换摄像头镜头
	 * 
	 * @return 状态成功
	 */
	public boolean switchCamera() {
		// Refused while fast focus runs, while paused, during a snapshot, without a running
		// preview, or after autofocus succeeded.
		if (mFastFocusState == FOCUSING || mPausing || mStatus == SNAPSHOT_IN_PROGRESS
				|| !mPreviewing || mFocusState == FOCUS_SUCCESS) {
			return false;
		}

		try {
			setFastFocusState(FOCUS_NOT_STARTED);
			// Clearing the device and mPreviewing first means a failed switch leaves no stale
			// reference, and the later restartPreview skips stopPreview on the old device.
			mCameraDevice = null;
			mPreviewing = false;
			CameraHolder.instance().switchCamera();
		} catch (CameraHardwareException e) {
			// On failure the holder is released and the error is reported with code -1.
			CameraHolder.instance().release();
			if (mCameralistener != null) {
				mCameralistener.onCameraError(-1, null);
			}
			return false;
		}
		// The new device is set before restartPreview, so ensureCameraDevice does not open another
		// one.
		mCameraDevice = CameraHolder.instance().getCamera();
		mCameraId = CameraHolder.instance().getCameraId();
		// Settings are re-read for the newly selected camera before any listener or the preview
		// uses it.
		mCameraSettings.upgradePreferences();
		// 切换摄像头镜头回调
		for (CoreCameraSwitchListener l : mCameraChangeListener) {
			l.onCameraSwitched(mCameraDevice);
		}
		// start preview
		restartPreview();
		return true;
	}

	/**
	 * 当前是否是后置摄像头镜头
	 * 
	 * @return
	 */
	public boolean isFacingbackCamera() {
		return mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public int currentCamera() {
		return CameraHolder.instance().getCameraId();
	}

	/**
	 * 快速拍照 (拒绝快速点击)
	 */
	@Override
	public void doFastSnap() {
		// Skips autofocus: mFocusState is forced to FOCUS_SUCCESS after canTakePicture checked it
		// was FOCUS_NOT_STARTED, which also blocks switchCamera and doFastFocus until the shutter
		// callback resets it.
		if ((mFastFocusState != FOCUSING && !mPausing
				&& mStatus != SNAPSHOT_IN_PROGRESS && canTakePicture())) {
			mFocusState = FOCUS_SUCCESS;
			for (CoreCameraFocusListener l : mCameraFocusListeners) {
				l.onFocusStatechanged();
			}
			mImageCapture.onSnap();
		}
	}

	/**
	 * 停止保存图片
	 * 
	 * @param path
	 */
	public void doStopSavePic(String path) {
		// mImageCapture is null outside resume and pause, so nothing is cancelled then.
		if (mImageCapture != null) {
			mImageCapture.stopSaveBitmap(path);
		}
	}

	/**
	 * 快速对焦
	 * 
	 * @param updatePareams
	 */
	@Override
	public void doFastFocus(final boolean updatePareams) {
		// Starts a one-shot focus only with preview running, no focus or snapshot in progress, and
		// free storage.
		if ((mFastFocusState != FOCUSING && mPreviewing
				&& mFocusState != FOCUS_SUCCESS
				&& mStatus != SNAPSHOT_IN_PROGRESS && canTakePicture())) {
			setFastFocusState(FOCUSING);
			// The result is applied only if the state is still FOCUSING, so a stopPreview or
			// switchCamera that reset the state in between makes the callback do nothing.
			mCameraDevice.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean focused, Camera camera) {
					if (mFastFocusState == FOCUSING) {
						setFastFocusState(focused ? FOCUS_SUCCESS : FOCUS_FAIL);
						if (updatePareams) {
							// When requested, the camera parameters are pushed again once focus
							// completes.
							mCameraSettings
									.updateCameraParametersWhenIdle(4);
						}
						// Autofocus is cancelled after recording the result, so the next
						// doFastFocus starts from an unlocked lens.
						mCameraDevice.cancelAutoFocus();
					}
				}
			});
		}
	}

	/**
	 * 自动拍照
	 */
	@Override
	public void doSnap() {
		// Snaps at once with infinity focus or once focus has finished; while focus is still
		// running the snap is deferred to AutoFocusCallback; with focus not started, nothing
		// happens.
		if (mCameraSettings.currentFocusMode().equals(Camera.Parameters.FOCUS_MODE_INFINITY) 
				|| mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
			mImageCapture.onSnap();
		} else if (mFocusState == FOCUSING) {
			mFocusState = FOCUSING_SNAP_ON_FINISH;
		}
	}

	/**
	 * 自动对焦
	 * 
	 * @param pressed
	 */
	@Override
	public void doFocus(boolean pressed) {
		// Infinity focus has nothing to focus, so key presses are ignored.
		if (mCameraSettings.currentFocusMode().equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
			return;
		}

		if (pressed) { // Focus key down.
			autoFocus();
		} else { // Focus key up.
			cancelAutoFocus();
		}
	}

	public void setWhetherGetThumbPic(boolean mGetThumbPic) {
		this.mGetThumbPic = mGetThumbPic;
	}

	/**
	 * 当tookpicture后想保存1次图片后显示实时画面需调用这个
	 */
	public void setCanNextsnap() {
		// Preview is stopped after takePicture, and this restarts it so the next snap can be
		// taken.
		restartPreview();
	}

	/**
	 * 获取CoreCameraSetting类实例，提供设置拍照参数之类
	 * 
	 * @return
	 */
	public CoreCameraSetting getCameraSetting() {
		return mCameraSettings;
	}

	public void setmSaveDirPath(String mSaveDirPath) {
		this.mSaveDirPath = mSaveDirPath;
	}

	@Override
	public void onCreate(SurfaceView surface) {
		// Opening the camera runs on a worker thread while the surface callback is registered, but
		// join blocks until it ends, so onCreate returns only after the open attempt finished.
		mSurfaceView = surface;
		// 启动一个线程来初始化摄像头
		Thread startPreviewThread = new Thread(new Runnable() {
			public void run() {
				try {
					mStartPreviewFail = false;
					startPreview();
				} catch (CameraHardwareException e) {
					// Remembered so onResume does not retry a device that already failed to open.
					mStartPreviewFail = true;
				}
			}
		});
		startPreviewThread.start();
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Push buffers are required for camera preview on older Android versions and are ignored
		// on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		try {
			startPreviewThread.join();
			// The error is reported on the calling thread after the worker finished; if join is
			// interrupted the failure is not reported.
			if (mStartPreviewFail && mCameralistener != null) {
				mCameralistener.onCameraError(-1, null);
			}
		} catch (InterruptedException ex) {
		}
	}

	@Override
	public void onResume() {
		// Without onCreate, or after onDestory, every lifecycle call does nothing.
		if (mSurfaceView == null) {
			return;
		}
		mPausing = false;
		// Zoom returns to 0 on each resume.
		mCameraSettings.setZoomValue(0);
		// A fresh ImageCapture each resume starts with an empty task map.
		mImageCapture = new ImageCapture();
		// The preview is started here only if it is not running and the attempt in onCreate did
		// not fail.
		if (!mPreviewing && !mStartPreviewFail) {
			// start the preview if it is not started.
			try {
				startPreview();
			} catch (CameraHardwareException e) {
				if (mCameralistener != null) {
					mCameralistener.onCameraError(-1, null);
				}
				return;
			}
		}
		// First-time setup is posted to the handler so it runs after this call returns; without a
		// surface it waits for surfaceChanged.
		if (mSurfaceHolder != null) {
			// If first time initialization is not finished, put it in the
			// message queue.
			if (!mFirstTimeInitialized) {
				mHandler.sendEmptyMessage(FIRST_TIME_INIT);
			} else {
				initializeSecondTime();
			}
		}
		keepScreenOnAwhile();
	}

	@Override
	public void onPause() {
		if (mSurfaceView == null) {
			return;
		}
		// mPausing is set first so a late JPEG callback, startPreview or surfaceChanged returns
		// early; preview is stopped before the device is released.
		mPausing = true;
		stopPreview();
		closeCamera();
		resetScreenOn();
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		if (mDidRegister) {
			mActivity.unregisterReceiver(mReceiver);
			mDidRegister = false;
		}
		if (mFocusToneGenerator != null) {
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}
		// Later snaps cannot start, and a late JPEG callback returns on mPausing before using it.
		mImageCapture = null;
		// Remove the messages in the event queue.
		mHandler.removeMessages(RESTART_PREVIEW);
		mHandler.removeMessages(FIRST_TIME_INIT);
	}

	@Override
	public void onStop() {
		if (mSurfaceView == null) {
			return;
		}
		// Releases the client that keepMediaProviderInstance acquired.
		if (mMediaProviderClient != null) {
			mMediaProviderClient.release();
			mMediaProviderClient = null;
		}
	}

	/**
	 * Clears listeners and the surface so later lifecycle calls return early; the camera itself is
	 * released by onPause, not here.
	 */
	public void onDestory() {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		mCameraChangeListener.clear();
		mCameraFocusListeners.clear();
		mCameraZoomListeners.clear();
		mSurfaceView = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		// The detector exists only when zoom is supported; otherwise every event is reported as
		// consumed.
		if (mGestureDetector != null) {
			return mGestureDetector.onTouchEvent(m);
		}
		return true;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (holder.getSurface() == null) {
			throw new RuntimeException("holder.getSurface() == null");
		}
		// Stored for startPreview, which attaches it as the preview display.
		mSurfaceHolder = holder;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int frmt,
			int surfacewidth, int surfaceheight) {
		this.surfaceheight = surfaceheight;
		this.surfacewidth = surfacewidth;
		if (mCameraDevice == null || mPausing || mActivity.isFinishing()) {
			return;
		}
		// If preview already runs and the surface is still being created, only the display is
		// attached; otherwise a full restart reapplies parameters and orientation.
		if (mPreviewing && holder.isCreating()) {
			setPreviewDisplay(holder);
		} else {
			restartPreview();
		}
		// If first time initialization is not finished, send a message to do
		// it later. We want to finish surfaceChanged as soon as possible to let
		// user see preview first.
		if (!mFirstTimeInitialized) {
			mHandler.sendEmptyMessage(FIRST_TIME_INIT);
		} else {
			initializeSecondTime();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Preview must stop before the surface goes away.
		stopPreview();
		mSurfaceHolder = null;
	}

	private void keepMediaProviderInstance() {
		// Acquired at most once and held until onStop releases it.
		if (mMediaProviderClient == null) {
			mMediaProviderClient = mActivity.getContentResolver()
					.acquireContentProviderClient(MediaStore.AUTHORITY);
		}
	}

	/**
	 * 显示CLEAR_SCREEN_DELAY时机
	 */
	public void keepScreenOnAwhile() {
		System.out.println("sssss:addFlags-keepScreenOnAwhile");
		// Removing the pending message first restarts the countdown, so each call keeps the screen
		// on for a full SCREEN_DELAY from now.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			// On failure the camera is closed and an unchecked exception is thrown, which the
			// CameraHardwareException handlers of the callers do not catch.
			mCameraDevice.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	private void closeCamera() {
		if (mCameraDevice != null) {
			// CameraHolder owns the device; the reference and mPreviewing are cleared so the next
			// startPreview reopens it through ensureCameraDevice.
			CameraHolder.instance().release();
			mCameraDevice.setZoomChangeListener(null);
			mCameraDevice = null;
			mPreviewing = false;
		}
	}

	private void restartPreview() {
		try {
			// Hardware failures become an onCameraError call with code -1.
			startPreview();
		} catch (CameraHardwareException e) {
			if (mCameralistener != null) {
				mCameralistener.onCameraError(-1, null);
			}
		}
	}

	private void startPreview() throws CameraHardwareException {
		// Steps in order: open the device if needed, stop a running preview, attach the surface,
		// apply parameters and orientation, set the error callback, queue the buffer, start, then
		// set up zoom.
		if (isPausing() || mActivity.isFinishing()) {
			return;
		}

		ensureCameraDevice();

		// If we're previewing already, stop the preview first (this will blank
		// the screen).
		if (mPreviewing) {
			stopPreview();
		}
		setPreviewDisplay(mSurfaceHolder);
		mCameraSettings.updateCameraParameters(-1);
		mCameraSettings.setCameraDeviceDisplayOrientation();
		mCameraDevice.setErrorCallback(mErrorCallback);

		// If applications change the preview size, the new size will be
		// updated.
		Camera.Size size = mCameraSettings.getPreviewSize();
		// The buffer is reused while the preview size is unchanged; a 1280x720 preview needs
		// 1382400 bytes.
		if (buffer == null
				|| buffer.length != (size.height * size.width * 1.5)) {
			buffer = new byte[size.height * size.width * 3 / 2];
		}
		mCameraDevice.addCallbackBuffer(buffer);
		mCameraDevice.setPreviewCallbackWithBuffer(mPreviewCallBack);
		try {
			mCameraDevice.startPreview();
			// Cancelling right after start clears any focus left from a previous session.
			mCameraDevice.cancelAutoFocus();
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mPreviewing = true;
		mZoomState = ZOOM_STOPPED;
		mStatus = IDLE;
		// Zoom setup errors are only logged; the preview keeps running.
		try {
			if (mCameraSettings.initializeZoom()) {// 是否支持缩放
				// Create a gesture detector object only if zoom is supported.
				mSmoothZoomSupported = mCameraSettings.isSmoothZoomSupported();
				// Passing mHandler makes the detector deliver its gesture callbacks on that
				// handler's thread.
				mGestureDetector = new GestureDetector(mActivity,
						new ZoomGestureListener(), mHandler);
				mCameraDevice.setZoomChangeListener(mZoomListener);
				// Every zoom listener is told about zoom support on each preview start, not just
				// the first.
				for (CoreCameraZoomListene l : mCameraZoomListeners) {
					l.coreCameraZoomInint(true, mCameraSettings.getZoomMax());
				}
			} else {
				mSmoothZoomSupported = false;
				mGestureDetector = null;
				for (CoreCameraZoomListene l : mCameraZoomListeners) {
					l.coreCameraZoomInint(false, mCameraSettings.getZoomMax());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			// The frame callback is detached before stopping so no frame arrives for a stopped
			// preview.
			mCameraDevice.setPreviewCallbackWithBuffer(null);
			mCameraDevice.stopPreview();
		}
		// Preview and both focus states are reset even with no device open, and focus listeners
		// are notified twice.
		mPreviewing = false;
		setFocusState(FOCUS_NOT_STARTED);
		setFastFocusState(FOCUS_NOT_STARTED);
	}

	private void setFocusState(int state) {
		mFocusState = state;
		for (CoreCameraFocusListener l : mCameraFocusListeners) {
			l.onFocusStatechanged();
		}
	}

	private void setFastFocusState(int state) {
		mFastFocusState = state;
		for (CoreCameraFocusListener l : mCameraFocusListeners) {
			l.onFastFocusStatechanged();
		}
	}

	private void ensureCameraDevice() throws CameraHardwareException {
		// Opens only when no device is held; listeners hear about the new device just as after a
		// switch.
		if (mCameraDevice == null) {
			mCameraDevice = CameraHolder.instance().open(NeedWaite_OpenCameraDevice);
			mCameraId = CameraHolder.instance().getCameraId();
			// 切换摄像头镜头回调
			for (CoreCameraSwitchListener l : mCameraChangeListener) {
				l.onCameraSwitched(mCameraDevice);
			}
		}
	}

	public boolean isCameraIdle() {
		// A finished focus (FOCUS_SUCCESS or FOCUS_FAIL) still counts as busy until it is
		// cancelled or the shutter fires.
		return mStatus == IDLE && mFocusState == FOCUS_NOT_STARTED;
	}

	private void initializeFirstTime() {
		// Runs once per object; later resumes use initializeSecondTime.
		if (mFirstTimeInitialized) {
			return;
		}
		// Create orientation listener. This should be done first because it
		// takes some time to get first orientation.
		mOrientationListener = new OrientationEventListener(mActivity) {
			@Override
			public void onOrientationChanged(int orientation) {
				// The raw reading is shifted by 90 degrees before rounding, while
				// ORIENTATION_UNKNOWN passes through unshifted; only changes in the rounded value
				// reach the listener.
				if (orientation != ORIENTATION_UNKNOWN) {
					orientation += 90;
				}
				orientation = CameraUtil.roundOrientation(orientation);
				if (orientation == mLastOrientation) {
					return;
				}
				mLastOrientation = orientation;
				if (mCameralistener != null) {
					mCameralistener.onOrientationchanged(mLastOrientation);
				}
			}
		};
		mOrientationListener.enable();

		// Make sure the media provider is loaded when the SD card is mounted.
		keepMediaProviderInstance();
		checkStorage();
		for (CoreCameraFocusListener l : mCameraFocusListeners) {
			l.onFocusStatechanged();
		}

		initializeScreenBrightness();
		installIntentFilter();
		initializeFocusTone();

		// Repeats the zoom setup from startPreview, but here the zoom listener is detached when
		// zoom is unsupported.
		if (mCameraSettings.initializeZoom()) {
			// Create a gesture detector object only if zoom is supported.
			mSmoothZoomSupported = mCameraSettings.isSmoothZoomSupported();
			mGestureDetector = new GestureDetector(mActivity,
					new ZoomGestureListener());
			mCameraDevice.setZoomChangeListener(mZoomListener);
		} else {
			mSmoothZoomSupported = false;
			mGestureDetector = null;
			mCameraDevice.setZoomChangeListener(null);
		}
		mFirstTimeInitialized = true;
		// Queued last, so the folder check runs once the thread is idle after setup.
		addIdleHandler();
		if (mCameralistener != null) {
			mCameralistener.onInitializeFirstTime();
		}
	}

	private void checkStorage() {
		calculatePicturesRemaining();
		// The hint is sent only when fewer than one picture remains.
		if (mPicturesRemaining < 1 && mCameralistener != null) {
			mCameralistener.updateStorageHint(mPicturesRemaining);
		}
	}

	private int calculatePicturesRemaining() {
		mPicturesRemaining = CameraUtil.calculatePicturesRemaining();
		return mPicturesRemaining;
	}

	private void initializeScreenBrightness() {
		Window win = mActivity.getWindow();
		// Overright the brightness settings if it is automatic
		int mode = Settings.System.getInt(
				mActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
			win.setAttributes(winParams);
		}
	}

	private void installIntentFilter() {
		// install an intent filter to receive SD card related events.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// Media broadcasts carry a file URI, and a filter without this scheme would match none of
		// them.
		intentFilter.addDataScheme("file");
		mActivity.registerReceiver(mReceiver, intentFilter);
		mDidRegister = true;
	}

	private void initializeFocusTone() {
		// ToneGenerator can throw when audio resources are unavailable; the focus beep is then
		// skipped.
		try {
			mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, FOCUS_BEEP_VOLUME);
		} catch (Throwable e) {
			mFocusToneGenerator = null;
		}
	}

	private void addIdleHandler() {
		mActivity.getMainLooper();
		// Looper.myQueue is the queue of the thread running initializeFirstTime, which is
		// mHandler's thread.
		MessageQueue queue = Looper.myQueue();
		queue.addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				CameraUtil.ensureOSXCompatibleFolder();
				// Returning false removes the idle handler after its one run.
				return false;
			}
		});
	}

	/**
	 * Re-creates what onPause tore down: orientation listener, receiver, focus tone, provider
	 * client and zoom listener.
	 */
	private void initializeSecondTime() {
		mOrientationListener.enable();
		installIntentFilter();
		initializeFocusTone();
		keepMediaProviderInstance();
		checkStorage();
		mCameraDevice.setZoomChangeListener(mZoomListener);
	}

	/**
	 * 关闭CLEAR_SCREEN_DELAY时机
	 */
	public void resetScreenOn() {
		System.out.println("sssss:clearFlags-resetScreenOn");
		// Cancels the pending timeout so it cannot fire after the flag is cleared here.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		mActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void autoFocus() {
		// Focus starts only when canTakePicture allows; the result arrives in mAutoFocusCallback.
		if (canTakePicture()) {
			mFocusState = FOCUSING;
			for (CoreCameraFocusListener l : mCameraFocusListeners) {
				l.onFocusStatechanged();
			}
			mCameraDevice.autoFocus(mAutoFocusCallback);
		}
	}

	private void cancelAutoFocus() {
		// The device is cancelled only if a focus was started; FOCUSING_SNAP_ON_FINISH is left
		// alone so the pending snap still happens.
		if (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS
				|| mFocusState == FOCUS_FAIL) {
			mCameraDevice.cancelAutoFocus();
		}
		if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
			setFocusState(FOCUS_NOT_STARTED);
		}
	}

	private boolean canTakePicture() {
		// Needs no snapshot, no focus in progress, a running preview and room for at least one
		// picture.
		return isCameraIdle() && mPreviewing && (mPicturesRemaining > 0);
	}

	@SuppressLint("NewApi")
	private int getRotation() {
		int rotation = 0;
		// Example for a front camera: info.orientation 270 and mLastOrientation 90 give (270 + 90
		// + 90) % 360 = 90, then (360 - 90) % 360 = 270; a back camera returns mLastOrientation as
		// is, and old SDKs get a fixed 90.
		if (Build.VERSION.SDK_INT > 9) {
			if (mLastOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(mCameraId, info);
				if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotation = (info.orientation + mLastOrientation + 90) % 360;
					rotation = (360 - rotation) % 360;
				} else {
					rotation = mLastOrientation;
				}
			}
		} else {
			rotation = 90;
		}
		return rotation;
	}

	public int getLastOrientation() {
		return mLastOrientation;
	}

	/**
	 * Wraps the cause of a camera open or switch failure so callers handle one checked type.
	 */
	public static class CameraHardwareException extends Exception {
		private static final long serialVersionUID = 1L;

		public CameraHardwareException(Throwable e) {
			super(e);
		}
	}

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST_TIME_INIT: {
				initializeFirstTime();
				break;
			}
			case CLEAR_SCREEN_DELAY: {
				System.out.println("sssss:clearFlags-case CLEAR_SCREEN_DELAY:");
				mActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}
			case RESTART_PREVIEW: {
				restartPreview();
				break;
			}
			}
		}
	}

	private final class ShutterCallback implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
			// At the shutter the focus state returns to FOCUS_NOT_STARTED; mStatus stays
			// SNAPSHOT_IN_PROGRESS until the preview restarts.
			setFocusState(FOCUS_NOT_STARTED);
		}
	}

	/**
	 * 拍照并保存图片
	 * 
	 */
	private class ImageCapture {

		/**
		 * Maps each save path to its running task so stopSaveBitmap can cancel by path; access is
		 * synchronized on the map because tasks remove themselves on worker threads.
		 */
		private HashMap<String, AsyncTask> task = new HashMap<String, AsyncTask>();

		/**
		 * 直接性；直接保存jpeg二进制文件图片到SD卡
		 * 
		 * @param data
		 */
		private void directStoreImage(final byte[] data) {
			try {
				// Without a save directory the listener gets a failure message and nothing is
				// written.
				if (TextUtils.isEmpty(mSaveDirPath)) {
					if (mCameralistener != null) {
						mCameralistener.onTakePictureSaveFaile(mActivity
								.getString(R.string.gallerio_savepicfaile));
					}
					return;
				}
				asyDirectSaveBitmap(data, createPictureSavePath());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void initiate() {
			if (mCameraDevice == null) {
				return;
			}
			capture();
		}

		private void capture() {
			// Rotation and GPS fields are set and pushed to the device immediately, so they apply
			// to this takePicture call.
			mCameraSettings.setRotation(getRotation());
			Location loc = null;
			mCameraSettings.removeGpsData();
			// Seconds since the epoch, as the GPS timestamp parameter expects.
			mCameraSettings.setGpsTimestamp(System.currentTimeMillis() / 1000);
			mCameraSettings.setCameraParameterImmediately();
			try {
				mCameraDevice.takePicture(mShutterCallback, null, null,
						new JpegPictureCallback(loc));
			} catch (Exception e) {
				setFocusState(FOCUS_NOT_STARTED);
				restartPreview();
				return;
			}
			// takePicture stops the preview; setCanNextsnap or another restart brings it back.
			mPreviewing = false;
		}

		public void onSnap() {
			// Drops a second snap while one is already in progress.
			if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS) {
				return;
			}
			mStatus = SNAPSHOT_IN_PROGRESS;
			mImageCapture.initiate();
		}

		public void stopSaveBitmap(String path) {
			AsyncTask t;
			// Removed under the lock so the task and this method cannot both take it; the file is
			// deleted whether or not a task was found.
			synchronized (task) {
				t = task.remove(path);
			}
			if (t != null) {
				t.cancel(true);
			}
			File f = new File(path);
			f.delete();
		}

		/**
		 * 异步；显示缩略图
		 *
		 * @param data
		 * @param path
		 */
		@SuppressLint("NewApi")
		public void asyShowThumbBitmap(final byte[] data, final String path, final int degree) {
			AsyncTask<byte[], Void, Bitmap> save = new AsyncTask<byte[], Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(byte[]... params) {
					Bitmap b = getPictureThumb(params[0], degree);
					return b;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (mCameralistener != null) {
						mCameralistener.onTakePictureResultThumb(result, path);
					}
				}
			};
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool is
			// used explicitly.
			if (Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
				save.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
			} else {
				save.execute(data);
			}
		}

		/**
		 * 异步；直接保存jpeg二进制文件图片到SD卡
		 * 
		 * @param data
		 * @param path
		 */
		@SuppressLint("NewApi")
		public void asyDirectSaveBitmap(final byte[] data, final String path) {
			AsyncTask<Object, Void, Boolean> save = new AsyncTask<Object, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					System.out.println("xxxxxcamera-asyDirectSaveBitmap");
					int degree[]=new int[1];
					// degree is an out-parameter that addImage fills with the rotation later
					// applied to the thumbnail.
					boolean result = CameraUtil.addImage((byte[]) params[0], (String) params[1], degree);
					String temppath = path;
					// Cancellation is checked after writing: the file is deleted and the result
					// reported as a failure.
					if (isCancelled()) {
						File f = new File(path);
						f.delete();
						temppath = "";
						result = false;
					}
					if (!result) {
						temppath = "";
					}
					// The thumbnail decode is started from this worker thread, only after a
					// successful save.
					if (result && mGetThumbPic) {
						asyShowThumbBitmap(data, path, degree[0]);
					}
					// The listener is called on the worker thread, with an empty path on failure
					// or cancellation.
					if (mCameralistener != null) {
						mCameralistener.onTakePictureResultSaved(temppath);
					}
					System.out.println("xxxxxcamera-asyDirectSaveBitmap-over");
					synchronized (task) {
						task.remove(path);
					}
					return result;
				}
			};
			// Registered before execution so stopSaveBitmap can find the task at once.
			synchronized (task) {
				task.put(path, save);
			}
			if (Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
				save.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data, path);
			} else {
				save.execute(data, path);
			}
		}
	}

	private final class JpegPictureCallback implements Camera.PictureCallback {
		public JpegPictureCallback(Location loc) {
		}

		@Override
		public void onPictureTaken(final byte[] jpegData, final Camera camera) {
			// A picture that arrives after onPause is dropped.
			if (mPausing) {
				return;
			}
			mImageCapture.directStoreImage(jpegData);
			// Free space is recounted right after the save was queued, and the storage hint goes
			// out when none remains.
			calculatePicturesRemaining();
			if (mPicturesRemaining < 1) {
				if (mCameralistener != null) {
					mCameralistener.updateStorageHint(mPicturesRemaining);
				}
			}
		}
	}

	private Bitmap getPictureThumb(byte[] bytes, int degree) {
		Bitmap b=null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// Sample size 16 decodes 1/16 of each dimension, so a 4000x3000 JPEG becomes about
			// 250x187; after an OutOfMemoryError the retry uses 32, about 125x93.
			options.inSampleSize = 16;
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			b=CameraUtil.rotate(b, degree);//不同型号不同角度；故此处调整成正方向
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
			try {
				options.inSampleSize = 32;
				b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				b=CameraUtil.rotate(b, degree);//不同型号不同角度；故此处调整成正方向
			} catch (OutOfMemoryError e) {
				// If the retry also runs out of memory, b keeps whatever was last assigned,
				// possibly null.
				System.gc();
			}
		}
		return b;
	}

	/**
	 * 创建图片文件名称
	 * 
	 * @return
	 */
	private String newFileName() {
		// The listener's name wins unless it is null or empty; otherwise a random UUID plus ".jpg"
		// is used.
		String filename = null;
		if (mCameralistener != null) {
			filename = mCameralistener.newFileName();
		}
		if (TextUtils.isEmpty(filename)) {
			filename = UUID.randomUUID().toString() + ".jpg";
		}
		return filename;
	}

	/**
	 * 创建路径
	 * 
	 * @return
	 */
	public String createPictureSavePath() {
		// directStoreImage only calls this after checking that the directory is not empty.
		return new File(mSaveDirPath, newFileName()).getAbsolutePath();
	}

	private final class AutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean focused, Camera camera) {
			// With a snap pending the picture is taken whatever the focus result; a plain
			// half-press beeps and records the result; in any other state, such as after a cancel,
			// the result is ignored but listeners are still notified.
			if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
				// Take the picture no matter focus succeeds or fails. No need
				// to play the AF sound if we're about to play the shutter
				// sound.
				if (focused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}
				mImageCapture.onSnap();
			} else if (mFocusState == FOCUSING) {
				// User is half-pressing the focus key. Play the focus tone.
				// Do not take the picture now.
				if (mFocusToneGenerator != null) {
					mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
				}
				if (focused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}
			}
			for (CoreCameraFocusListener l : mCameraFocusListeners) {
				l.onFocusStatechanged();
			}
		}
	}

	private final class ZoomListener implements Camera.OnZoomChangeListener {
		@Override
		public void onZoomChange(int value, boolean stopped, Camera camera) {
			// Every step updates the stored zoom value; on a stop, if the target changed
			// meanwhile, smooth zoom restarts toward it.
			mCameraSettings.setZoomValueAndParameter(value);
			if (stopped && mZoomState != ZOOM_STOPPED) {
				if (value != mTargetZoomValue) {
					mCameraDevice.startSmoothZoom(mTargetZoomValue);
					mZoomState = ZOOM_START;
				} else {
					mZoomState = ZOOM_STOPPED;
				}
			}
		}
	}

	private class ZoomGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Perform the zoom only when the shutter button is in idle state,
			// and there is no camera going on.
			boolean handled = false;
			// A double tap jumps zoom to max or min only when idle and no smooth zoom is running.
			if (!isPausing() && isCameraIdle() && mPreviewing
					&& mZoomState == ZOOM_STOPPED) {
				mCameraSettings.setZoomValueAndParameterToMaxorMinWhenIdle();
				handled = true;
			}
			return handled;
		}
	}

	private final class ErrorCallback implements Camera.ErrorCallback {
		@Override
		public void onError(int error, Camera camera) {
			// Device errors are forwarded with the platform's code; failures raised by this class
			// use -1 instead.
			if (mCameralistener != null) {
				mCameralistener.onCameraError(error, camera);
			}
		}
	}
}

/*
 * Keeps per-camera user settings (flash, focus, white balance, exposure, scene, JPEG quality,
 * picture size) in the default SharedPreferences and pushes them into the camera's
 * Camera.Parameters. Each setter commits a preference and then calls
 * updateCameraParametersWhenIdle, which applies the change at once when the manager reports the
 * camera idle, or else retries through MainHandler every second. Pending work is gathered as bit
 * flags in mUpdateSet. updateCameraParameters reloads the parameters from the device, applies the
 * flagged sections, lets an optional SetCameraParameters hook adjust them, and writes them back.
 * Preview size, frame rate and picture size come from pluggable strategy objects.
 */
package com.gallerio.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CameraProfile;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.gallerio.activity.VedioLiveDebugLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 用户设置相关操作的管理
 * @see CoreCamera
 *
 */
public class CoreCameraSetting {
	/**
	 * Stored under KEY_VERSION plus the camera id; upgradePreferences returns early when the
	 * stored value equals this, and otherwise writes this value after migrating.
	 */
	public static final int CURRENT_VERSION = 4;
	/**
	 * Returned by getQualityNumber when a quality name is not in mHashMap.
	 */
	private static final int DEFAULT_QUALITY = 85;
	private static final String KEY_VERSION = "pref_xbcx_version_key";
	@Deprecated
	private static final String KEY_RECORD_LOCATION = "pref_xbcx_camera_recordlocation_key";
	/**
	 * Every key gets manager.mCameraId appended when used, so each camera keeps its own set of
	 * values.
	 */
	private static final String KEY_FOCUS_MODE = "pref_xbcx_camera_focusmode_key";
	private static final String KEY_FLASH_MODE = "pref_xbcx_camera_flashmode_key";
	private static final String KEY_WHITE_BALANCE = "pref_xbcx_camera_whitebalance_key";
	private static final String KEY_EXPOSURE = "pref_xbcx_camera_exposure_key";
	private static final String KEY_JPEG_QUALITY = "pref_xbcx_camera_jpegquality_key";
	private static final String KEY_SCENE_MODE = "pref_xbcx_camera_scenemode_key";
	private static final String KEY_COLOR_EFFECT = "pref_xbcx_camera_coloreffect_key";
	private static final String KEY_PICTURE_SIZE = "pref_xbcx_camera_picturesize_key";
	
	/**
	 * The upgrade step writes ON or NONE; this class never writes OFF.
	 */
	public static final String RECORD_LOCATION_VALUE_NONE = "none";
	public static final String RECORD_LOCATION_VALUE_ON = "on";
	public static final String RECORD_LOCATION_VALUE_OFF = "off";


	/**
	 * Maps the quality names kept in preferences to CameraProfile quality levels; getQualityNumber
	 * turns a level into a JPEG encoding quality.
	 */
	private static HashMap<String, Integer> mHashMap = new HashMap<String,Integer>();
	static{
		mHashMap.put("normal", CameraProfile.QUALITY_LOW);
		mHashMap.put("fine",  CameraProfile.QUALITY_MEDIUM);
		mHashMap.put("superfine",  CameraProfile.QUALITY_HIGH);

	}
	private String mSceneMode;
	/**
	 * Cached copy of the device parameters, null until updateCameraParameters or initializeZoom
	 * has run; getters read it and setters edit it, and edits reach the camera only on the next
	 * setParameters call.
	 */
	private Camera.Parameters mParameters;
	/**
	 * mZoomMax is set only by initializeZoom and stays 0 before that; mZoomValue is the requested
	 * zoom index, applied only when the zoom flag is processed.
	 */
	private int mZoomMax,mZoomValue;
	private String mFocusMode;// the current focusMode
	/**
	 * Message code MainHandler uses to retry a deferred update.
	 */
	private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
	public static final int UPDATE_PARAM_INITIALIZE = 1;
	public static final int UPDATE_PARAM_ZOOM = 1 << 1;
	public static final int UPDATE_PARAM_PREFERENCE = 1 << 2;
	/**
	 * -1 has every bit set, so all three sections run.
	 */
	public static final int UPDATE_PARAM_ALL = -1;
	/**
	 * Accumulates flags across deferred calls until they are applied or dropped.
	 */
	private int mUpdateSet;// the parameter need to be updated
	private SharedPreferences mPreferences;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * created on a thread that has one, such as the UI thread.
	 */
	private final Handler mHandler = new MainHandler();
	protected Activity mActivity;
	private CoreCamera manager;
	
	/**
	 * activity 调用此构造方法得到当前设置的接口对象
	 * @param activity 
	*/
	public CoreCameraSetting(Activity activity,CoreCamera manager)
	{
		mActivity=activity;
		this.manager=manager;
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		 // Must come after manager is assigned, because the preference keys append
		 // manager.mCameraId.
		 upgradePreferences();
		 setCameraPreviewFrameRatesStrategy=SetCameraPreviewFrameRatesStrategy.DefaultStrategy();
		 // No picture size strategy is installed by default, so the preference pass uses the
		 // stored or initial picture size.
		 setCameraPreviewSizeStrategy=SetCameraPreviewSizeStrategy.DefaultStategy(this);
	}
	/**
	 * 设置外部设置接口，在设置完参数之后会被调用
	 * @param setCameraParameter 
	*/
	public void setCameraParameter(SetCameraParameters setCameraParameter)
	{
		this.setCameraParameter=setCameraParameter;
	}
	private SetCameraParameters setCameraParameter;
	/**
	 * 设置闪光灯状态
	 * @param mode 闪光灯模式
	*/
	public void setFlashMode(String mode)
	{
		// The value is stored unchecked; the preference pass applies it only if the device lists
		// it and only when the scene mode is auto.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_FLASH_MODE+manager.mCameraId, mode);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	/**
	 * 获得当前支持的闪光灯模式
	 * @return 所有支持的闪光灯模式
	*/
	public List<String> getSupportedFlashMode()
	{
		// Reads the cached parameters, so this throws NullPointerException before the first
		// update.
		return mParameters.getSupportedFlashModes();
	}
	/**
	 * 获得当前预览大小
	 * @return size 预览大小
	*/
	public Size getPreviewSize()
	{
		return mParameters.getPreviewSize() ;
	}
	/**
	 * 获得当前预览帧率
	 * @return 预览帧率
	*/
	public int getPreviewFramerate()
	{
		return mParameters.getPreviewFrameRate();
	}
	/**
	 * 获得当前闪光灯模式
	 * @return 闪光灯模式
	*/
	public String getFlashMode()
	{
		return mParameters.getFlashMode();
	}
	/**
	 * 设置摄像机的白平衡
	*/
	public void setWhiteBlance(String whiteBalance)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		// Like flash, white balance is applied only in auto scene mode and only if supported.
		editor.putString(KEY_WHITE_BALANCE+manager.mCameraId, whiteBalance);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	/**
	 * 设置聚焦模式
	*/
	public void setFocusMode(String focusMode)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		// Applied in auto scene mode only; the preference pass also copies the effective mode into
		// mFocusMode.
		editor.putString(KEY_FOCUS_MODE+manager.mCameraId, focusMode);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	/**
	 * 摄像机的曝光度
	 * 
	*/
	public void setExposuer(String exposuer){
		SharedPreferences.Editor editor = mPreferences.edit();
		// Stored as text and parsed as an integer later; a non-number, or a value outside the
		// device's min..max (for example "3" when the range is -2..2), is silently skipped.
		editor.putString(KEY_EXPOSURE+manager.mCameraId, exposuer);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	/**
	 * 摄像机的场景模式
	*/
	public void setSceneMode(String sceneMode){
		SharedPreferences.Editor editor = mPreferences.edit();
		// Any scene other than auto makes the preference pass skip flash, white balance and focus
		// settings.
		editor.putString(KEY_SCENE_MODE+manager.mCameraId, sceneMode);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	
	/**
	 * 图片类型设置
	*/
	public void setPicSize(String picSize)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		// Expected as "WIDTHxHEIGHT", for example "1280x720"; used only when no picture size
		// strategy is set, and ignored if the device lacks that exact size.
		editor.putString(KEY_PICTURE_SIZE+manager.mCameraId, picSize);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	/**
	 * jpegQuality 设置
	*/
	public void setJpegQuality(String jpegQuality)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		// Expected names are normal, fine and superfine; any other string maps to quality 85.
		editor.putString(KEY_JPEG_QUALITY+manager.mCameraId, jpegQuality);
		editor.commit();
		updateCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}
	
	private SetCameraPreviewFrameRatesStrategy setCameraPreviewFrameRatesStrategy;
	
	/**
	 * 预览帧率设置方法设置
	 * @see SetCameraPreviewFrameRatesStrategy
	 * 
	*/
	public void setCameraPreviewFrameRatesStrategy(SetCameraPreviewFrameRatesStrategy setCameraPreviewFrameRatesStrategy)
	{
		// A null argument keeps the current strategy, so the default cannot be removed.
		if(setCameraPreviewFrameRatesStrategy!=null)
			this.setCameraPreviewFrameRatesStrategy=setCameraPreviewFrameRatesStrategy;
	}
	private SetCameraPreviewSizeStrategy setCameraPreviewSizeStrategy;
	/**
	 * 预览大小设置方法设置
	 * @see SetCameraPreviewSizeStrategy
	*/
	public void setCameraPreviewSizeStrategy(SetCameraPreviewSizeStrategy setCameraPreviewSizeStrategy)
	{
		if(setCameraPreviewSizeStrategy!=null)
			this.setCameraPreviewSizeStrategy=setCameraPreviewSizeStrategy;
	}
	private SetCameraPictureSizeStrategy setCameraPictureSizeStrategy;
	/**
	 * 照片大小设置方法
	 * @see SetCameraPictureSizeStrategy
	*/
	public void setCameraPictureSizeStrategy(SetCameraPictureSizeStrategy setCameraPictureSizeStrategy)
	{
		// Once set, the preference pass uses this strategy instead of the stored picture size.
		if(setCameraPictureSizeStrategy!=null)
			this.setCameraPictureSizeStrategy=setCameraPictureSizeStrategy;
	}
	
	/**
	 * 当前的聚焦模式
	 * @return 聚焦模式
	*/
	public String currentFocusMode(){
		// Null until a preference pass has run.
		return mFocusMode;
	}
	/** 设置图片的旋转角度
	 * @param degrees 图片旋转角度
	*/
	public void setRotation(int degrees)
	{
		
		// Edits only the cached copy; updateCameraParameters starts from a fresh getParameters, so
		// this is lost unless setCameraParameterImmediately pushes it first.
		mParameters.setRotation(degrees);
		
	}
	/**
	 * 清空GPS
	*/
	public void removeGpsData()
	{
		mParameters.removeGpsData();
	}
	/**
	 * 设置GPS时间戳
	 * @param timestamp 时间戳
	*/
	public void setGpsTimestamp(long timestamp)
	{
		mParameters.setGpsTimestamp(timestamp);
	}
	/**
	 * 设置变焦数值
	 * @param value 变焦数值
	*/
	public void setZoomValue(int value)
	{
		// Stores the value only; nothing reaches the parameters.
		mZoomValue=value;
	}
	/**
	 * 设置变焦数值并修改参数
	 * @param value 变焦数值
	 * 
	*/
	public void setZoomValueAndParameter(int value){
		setZoomValue(value);
		// Edits the cached copy, not the device.
		setCurrentCameraZoomParameter();
	}
	/**
	 * 设置参数为最大变焦或者最小变焦
	 * 	
	*/
	public void setZoomValueAndParameterToMaxorMinWhenIdle(){
		if(mParameters.isZoomSupported()){
			int zoomvalue;
			// Toggles between the ends: with max 30, a value of 10 becomes 30 and a value of 30
			// becomes 0.
			if(mZoomValue<mZoomMax)zoomvalue=mZoomMax;else zoomvalue=0;
			updateCameraZoomParametersWhenIdle(zoomvalue);
		}
	}
	/**
	 * 获得当前变焦数值
	 * @return 当前变焦数值
	*/
	public int currentZoomValue()
	{
		return mZoomValue;
	}
	/**
	 * 变焦最大值
	 * @return 变焦最大值
	*/
	public int getZoomMax()
	{
		return mZoomMax;
	}
	/**
	 * 平滑变焦是否支持
	 * @return  平滑变焦是否支持
	*/
	public boolean isSmoothZoomSupported()
	{
		return mParameters.isSmoothZoomSupported();
	}
	/**
	 * 开启变焦，voerride update 功能，使用谨慎
	 * @return 变焦是否成功
	*/
	public boolean initializeZoom(){// override update
		// Checks the old cache, so mParameters must already be loaded; on success the cache is
		// refreshed and the maximum recorded.
		if (!mParameters.isZoomSupported())
			return false;
		mParameters =  manager.mCameraDevice.getParameters();
		mZoomMax = mParameters.getMaxZoom();
	
		return  true;	}
	
	
	private void setCurrentCameraZoomParameter(){
		// On devices without zoom the requested value is ignored.
		if (mParameters.isZoomSupported()) {
			mParameters.setZoom(mZoomValue);
		}
	}
	

	/**
	 * 更新设置
	 * @param updateSet 要更新的东西
	 * @see UPDATE_PARAM_PREFERENCE
	 * @see UPDATE_PARAM_INITIALIZE
	 * @see UPDATE_PARAM_ZOOM
	 * @see UPDATE_PARAM_ALL
	*/
	public void updateCameraParameters(int updateSet) {//set the parameter according to your set
		// Starts from the device's current parameters, so unpushed edits to the old cache are
		// discarded here.
		mParameters = manager.mCameraDevice.getParameters();
		if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
			// Frame rate is chosen only on the initialize flag.
			setCameraPreviewFrameRatesStrategy.setCameraPreviewFrameRates(mParameters);
		}
		if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
			setCurrentCameraZoomParameter();
		}
		
		if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
			synchronized (mPreferences) {
				updateCameraParametersPreference();
			}
		}
		// The hook runs after all built-in settings, so it can override any of them before the
		// write.
		if(setCameraParameter!=null)
			setCameraParameter.setCameraPreviewFrameRates(mParameters);
		try{
			manager.mCameraDevice.setParameters(mParameters);
		}catch (Exception e) {
			// A rejected write is only logged; the cache is reloaded so getters report what the
			// device holds.
			VedioLiveDebugLog.write("updateCameraParameters setParameters failed:"+e);
			// Keep mParameters in line with what the device actually applied.
			mParameters = manager.mCameraDevice.getParameters();
			}
	}
	/** 
	 * 设置摄像头显示方向
	 * 
	*/
	public void setCameraDeviceDisplayOrientation() {
		try {
			// API levels above 8 can query camera info for the exact angle; older ones get a fixed
			// 90 degrees. Any exception is swallowed.
			if (android.os.Build.VERSION.SDK_INT > 8) {
			manager.mCameraDevice.setDisplayOrientation(determineDisplayOrientation(mActivity, manager.mCameraId));
			} else {
				manager.mCameraDevice.setDisplayOrientation(90);
			}
		} catch (Exception e) {
		}
	}
	
	@SuppressLint("NewApi")
	public static int determineDisplayOrientation(Activity activity,
			int cameraId) {
		int displayOrientation=0;
		if (android.os.Build.VERSION.SDK_INT > 8) {

			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);

			int degrees = getRotationAngle(activity);

			// Front cameras are mirrored: orientation 270 with display rotation 90 gives
			// (270+90)%360 = 0, then (360-0)%360 = 0. A back camera at 90 with rotation 90 gives
			// (90-90+360)%360 = 0.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (cameraInfo.orientation + degrees) % 360;
				displayOrientation = (360 - displayOrientation) % 360;
			} else {
				displayOrientation = (cameraInfo.orientation
						- degrees
						+ 360) % 360;
			}

		}
		return displayOrientation;
	}

	/**
	 * @return 获得旋转角度
	*/
	public static int getRotationAngle(Activity activity) {
		int degrees=0;
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();

		// An unlisted rotation value leaves 0 degrees.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		return degrees;
	}
	/**
	 * 在空闲时更新相机参数，会在preview只会更新
	 * @param additionalUpdateSet 要更新的东西
	 * @see UPDATE_PARAM_PREFERENCE
	 * @see UPDATE_PARAM_INITIALIZE
	 * @see UPDATE_PARAM_ZOOM
	 * @see UPDATE_PARAM_ALL
	*/
	public void updateCameraParametersWhenIdle(int additionalUpdateSet) {
		// While pausing, the request is dropped without recording its flags.
		if (manager.isPausing())
			return;
		mUpdateSet |= additionalUpdateSet;
		// With no camera device, all pending flags are discarded.
		if (manager.mCameraDevice == null) {
			mUpdateSet = 0;
			return;
		} else if (manager.isCameraIdle()) {
			updateCameraParameters(mUpdateSet);
			mUpdateSet = 0;
		} else {
			// At most one retry is queued; after 1000 ms the handler calls back with 0, which
			// reuses mUpdateSet and requeues if the camera is still busy.
			if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
				mHandler.sendEmptyMessageDelayed(
						SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
			}
		}
	}
	/**
	 * 即时设置参数，会在preview时设置参数
	 * 
	*/
	public void setCameraParameterImmediately() {
		// Writes the cached copy unchanged, without reloading first.
		manager.mCameraDevice.setParameters(mParameters);
	}
	/**
	 * 设置变焦数值并设置
	 * @param zoomValue 要更新的数值
	 * 
	*/
	public void updateCameraZoomParametersWhenIdle(int zoomValue) {
		setZoomValue(zoomValue);
		updateCameraParametersWhenIdle(UPDATE_PARAM_ZOOM);
	}
	
	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_CAMERA_PARAMETERS_WHEN_IDLE:
				// Passing 0 adds no flags; the retry relies on the flags already in mUpdateSet.
				updateCameraParametersWhenIdle(0);
				break;
			}
		}
	}
	
	private void updateCameraParametersPreference() {
		// Without a strategy, the stored size is used; if none is stored, initialCameraPictureSize
		// picks one and saves it.
		if(setCameraPictureSizeStrategy==null){
		// Set picture size.
			List<Size> sl = mParameters.getSupportedPictureSizes();
			for(Size s:sl){
				VedioLiveDebugLog.write("supported CameraPictureSize:"+s.width+"*"+s.height);
			}
		String pictureSize = mPreferences.getString(KEY_PICTURE_SIZE+manager.mCameraId,
				null);
		if (pictureSize == null) {
			initialCameraPictureSize(mParameters);
		} else {
			List<Size> supported = mParameters
					.getSupportedPictureSizes();
			setCameraPictureSize(pictureSize,supported,mParameters);
		}
	}
	else {
		setCameraPictureSizeStrategy.setCameraPictureSize(mParameters,this);
	}
		// The preview size strategy runs on every preference pass, whatever the method name says.
		setCameraPreviewSizeStrategy.setCameraPreviewFrameRates(mParameters);
		// Set scene mode.
		mSceneMode = mPreferences.getString(
				KEY_SCENE_MODE+manager.mCameraId,
				Parameters.SCENE_MODE_AUTO);//this value must not be null
		if (isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
			// Applying a new scene writes and reloads right away, because the driver may change
			// flash, white balance and focus as a result.
			if (!mParameters.getSceneMode().equals(mSceneMode)) {
				mParameters.setSceneMode(mSceneMode);

				// Setting scene mode will change the settings of flash mode,
				// white balance, and focus mode. Here we read back the
				// parameters, so we can know those settings.
				manager.mCameraDevice
						.setParameters(mParameters);
				mParameters = manager.mCameraDevice
						.getParameters();
			}
		} else {
			// A stored scene the device lacks is replaced by the device's current one, or auto if
			// that is null.
			mSceneMode = mParameters.getSceneMode();
			if (mSceneMode == null) {
				mSceneMode = Parameters.SCENE_MODE_AUTO;
			}
		}
		// Set JPEG quality.
		String jpegQuality = mPreferences.getString(
				KEY_JPEG_QUALITY+manager.mCameraId,
				"superfine");
		// For example "fine" maps to QUALITY_MEDIUM, which CameraProfile turns into the device's
		// JPEG quality.
		mParameters.setJpegQuality(getQualityNumber(jpegQuality));
		
		//set color effect
		String colorEffect = mPreferences.getString(
				KEY_COLOR_EFFECT+manager.mCameraId,
				Parameters.EFFECT_NONE);
		if (isSupported(colorEffect, mParameters.getSupportedColorEffects()))
				mParameters.setColorEffect(colorEffect);
		
		//set exposure
		String exposure = mPreferences.getString(
				KEY_EXPOSURE+manager.mCameraId,
				"0");
		try{
			int value = Integer.parseInt(exposure);
			int max = mParameters.getMaxExposureCompensation();
			int min = mParameters.getMinExposureCompensation();
			if(value >= min && value <= max){
				mParameters.setExposureCompensation(value);
			}
		}catch(NumberFormatException e){
		}
		
		// Only in auto scene mode are the user's flash, white balance and focus applied; otherwise
		// mFocusMode just mirrors the device.
		if (Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
			// Set flash mode.
			String flashMode = mPreferences.getString(
					KEY_FLASH_MODE+manager.mCameraId,
					Parameters.FLASH_MODE_AUTO);
			List<String> supportedFlash = mParameters.getSupportedFlashModes();
			if (isSupported(flashMode, supportedFlash)) {
				mParameters.setFlashMode(flashMode);
			} else {// the default value may not supported
				// The fallback only reads the current value; nothing else uses it.
				flashMode = mParameters.getFlashMode();
				if (flashMode == null) {
				
				}
			}

			// Set white balance parameter.
			String whiteBalance = mPreferences.getString(
					KEY_WHITE_BALANCE+manager.mCameraId,
					Parameters.WHITE_BALANCE_AUTO);
			if (isSupported(whiteBalance, mParameters.getSupportedWhiteBalance())) {
				mParameters.setWhiteBalance(whiteBalance);
			} else {// the default value may be not supported
				whiteBalance = mParameters.getWhiteBalance();
				if (whiteBalance == null) {
				
				}
			}

			// Set focus mode.
			mFocusMode = mPreferences.getString(
					KEY_FOCUS_MODE+manager.mCameraId,
					Parameters.FOCUS_MODE_AUTO);
			if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
				mParameters.setFocusMode(mFocusMode);
			} else {// the default value may be not supported
				// An unsupported focus mode falls back to the device's mode, or auto if that is
				// null.
				mFocusMode = mParameters.getFocusMode();
				if (mFocusMode == null) {
					mFocusMode = Parameters.FOCUS_MODE_AUTO;
				}
			}
		} else {
			mFocusMode = mParameters.getFocusMode();
		}
	}
	
	
	
	public void upgradePreferences() {
		upgradePreferences(mPreferences);
	
	}
	/**
	 * Migrations run as a chain, each raising version: stored 0 is treated as 1, then the quality
	 * step gives 2, then the location step, and finally CURRENT_VERSION is written. A stored 3
	 * runs no step and is simply rewritten as 4.
	 */
	protected void upgradePreferences(SharedPreferences pref) {
		int version;
		try {
			// getInt throws if the key holds a non-int value; that case counts as version 0.
			version = pref.getInt(KEY_VERSION+manager.mCameraId, 0);
		} catch (Exception ex) {
			version = 0;
		}
		if (version == CURRENT_VERSION) return;

		SharedPreferences.Editor editor = pref.edit();
		if (version == 0) {
			// Upgrade to version 1 directly
			version = 1;
		}
		if (version == 1) {
			// Change jpeg quality {65,75,85} to {normal,fine,superfine}
			String quality = pref.getString(KEY_JPEG_QUALITY+manager.mCameraId, "85");
			// "65" becomes normal, "75" becomes fine, and any other value, including the default
			// "85", becomes superfine.
			if (quality.equals("65")) {
				quality = "normal";
			} else if (quality.equals("75")) {
				quality = "fine";
			} else {
				quality = "superfine";
			}
			editor.putString(KEY_JPEG_QUALITY+manager.mCameraId, quality);
			version = 2;
		}
		if (version == 2) {
			String recordLocation;
			// Upgrade the KEY_RECORD_LOCATION
			boolean recordLocationNeedChange = pref
					.getBoolean(KEY_RECORD_LOCATION+manager.mCameraId, false);
			if (recordLocationNeedChange) {
				recordLocation = RECORD_LOCATION_VALUE_ON;
			} else {
				recordLocation = RECORD_LOCATION_VALUE_NONE;
			}
			editor.putString(KEY_RECORD_LOCATION+manager.mCameraId, recordLocation);
		}

		// All migrated values and the new version are committed together in one step.
		editor.putInt(KEY_VERSION+manager.mCameraId, CURRENT_VERSION);
		editor.commit();
	}
	
	/**
	 * Tries the preferred sizes in order and keeps the first the device supports; if none match,
	 * it takes the middle entry of the device list (index 3 of 7). Either choice is saved as
	 * "WxH".
	 */
	protected void initialCameraPictureSize(Camera.Parameters parameters) {
		List<Size> supported = parameters.getSupportedPictureSizes();
		if (supported == null)
			return;
		// Entries are width x height, tried in order.
		String[] customPicSizes = new String[]{"4160x2336","3264x2448","2592x1944","2592x1936","2048x1536","1600x1200","1280x960","1280x720","1024x768"};//w*h
		for(String size : customPicSizes){
			if(setCameraPictureSize(size, supported, parameters)){
				VedioLiveDebugLog.write("initialCameraPictureSize setdefault:"+size);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString(KEY_PICTURE_SIZE+manager.mCameraId, size);
				editor.commit();
				return;
			}
		}
		VedioLiveDebugLog.write("initialCameraPictureSize setdefault..");
		Size defaultsize = supported.get(supported.size()/2);
		parameters.setPictureSize(defaultsize.width, defaultsize.height);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_PICTURE_SIZE+manager.mCameraId, String.valueOf(defaultsize.width)+"x"+String.valueOf(defaultsize.height));
		editor.commit();
		VedioLiveDebugLog.write("initialCameraPictureSize setdefault:"+defaultsize.width+"x"+defaultsize.height);
		
	}
	protected boolean setCameraPictureSize(String pictureSize, List<Size> supported,
			Camera.Parameters parameters) {
		// Needs an exact width and height match: "1280x720" succeeds only if that size is listed;
		// a string without 'x' returns false.
		int index = pictureSize.indexOf('x');
		if (index != -1) {
			int width = Integer.parseInt(pictureSize.substring(0, index));
			int height = Integer.parseInt(pictureSize.substring(index + 1));
			for (Size size : supported) {
				if (size.width == width && size.height == height) {
					parameters.setPictureSize(width, height);
					return true;
				}
			}
		}
		return false;
	}
	private boolean isSupported(String value, List<String> supported) {
		// A null list counts as unsupported.
		return supported == null ? false : supported.indexOf(value) >= 0;
	}
	public static int getQualityNumber(String jpegQuality ) {
		Integer quality = mHashMap.get(jpegQuality);
		if (quality== null) {
			return DEFAULT_QUALITY;
		}

		return CameraProfile.getJpegEncodingQualityParameter(quality.intValue());
	}
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Swaps so screenWidth is always the shorter side, matching portrait use.
	 */
	private void getScrrenSize(){
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(screenWidth>screenHeight){
			int temp=screenWidth;
			screenWidth=screenHeight;
			screenHeight=temp;
		}
	}
	/**
	 * @return 获得屏幕宽度
	*/
	public int getScreanWith(){
		// Measured lazily; a cached 0 triggers a fresh measurement.
		if(screenWidth ==0 )getScrrenSize();
		return screenWidth;
	}
	/**
	 * @return 获得屏幕高度
	*/
	public int getScreanHeight(){
		
		if(screenHeight ==0 )getScrrenSize();
		return screenHeight;
	}
	private float sDensity ;
	
	
	/**
	 * @param context 上下文对象
	 * @param nDip 要转换数值的dip大小
	 * @return dip值转像素值
	*/
	public int dipToPixel(Context context,int nDip)
	{
		// Density is read once and cached; the context is only used on that first call.
		if(sDensity ==0)
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);  
			sDensity = dm.density;
		}
		// Truncates: density 1.5 times 133 is 199.5, giving 199.
		return (int) (sDensity * nDip);
	}


	public static class CameraSharedPreferences {
	}
	/**
	 * 此接口是camera设置时，就是调用camera.setParameter方法时提供二次设置机会
	 *
	*/
	public interface SetCameraParameters{
		/**
		 * Called in updateCameraParameters after the built-in steps and just before setParameters.
		 */
		public abstract void setCameraPreviewFrameRates(Camera.Parameters parameters);
	}
	/**
	 * 此接口是camera设置预览大小参数时，提供的设备默认策略的接口，继承此接口在setCameraPreviewSizeStrategy(<p
	 *setCameraPreviewSizeStrategy<p/>)方法中将其传入即可将设备预览的默认设置覆盖，调用其默认方法DefaultStategy()为基类的默认实现
	 *
	*/
	public static abstract class SetCameraPreviewSizeStrategy{
		/**
		 * Returning null leaves the preview size unchanged.
		 */
		protected abstract Size calculateCameraPreviewSize(Camera.Parameters parameters);
		
		protected CoreCameraSetting setting;
		public SetCameraPreviewSizeStrategy(CoreCameraSetting setting) {
			this.setting=setting;
		}
		/**
		 * Despite its name, this sets the preview size; only the outer class calls it.
		 */
		private void setCameraPreviewFrameRates(Camera.Parameters parameters) {
		
			Size optimalSize=calculateCameraPreviewSize(parameters);
			if(optimalSize!=null){
				parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			}
			
		}
		/**
		 * 获得按屏幕大小（高度减去133dip）选取最接近预览大小的默认预览策略
		 * @return 预览策略
		*/
		public static SetCameraPreviewSizeStrategy DefaultStategy(CoreCameraSetting setting) {
			SetCameraPreviewSizeStrategy stratetg = new SetCameraPreviewSizeStrategy(setting) {
				@Override
				protected Size calculateCameraPreviewSize(Parameters parameters) {
					List<Size> prl = parameters.getSupportedPreviewSizes();
					
					if(prl!=null){
						Size selectSize=null;
						double minDiff=Double.MAX_VALUE; 
						int surfacewidth=setting.getScreanWith();
						// Camera sizes are landscape, so a size's width is compared with the
						// screen's long side minus 133 dp. With a 720x1280 screen at density 2,
						// the target is 1014x720; 1280x720 differs by 266 and 960x720 by 54, so
						// 960x720 wins.
						int surfaceheight=setting.getScreanHeight()-setting.dipToPixel(setting.mActivity, 133);
						for(Size size:prl){
							int newDiff=Math.abs(size.width-surfaceheight)+Math.abs(size.height-surfacewidth); 
							// An exact match returns at once; on ties the earlier size is kept.
							if(newDiff==0){
								return size;
							}
							if(newDiff<minDiff){
								selectSize=size;
								minDiff=newDiff;
							}
						}
						return selectSize;
						}
					// Null when the device lists no preview sizes.
					return null;
				}
			};
			return stratetg;
		}
	}
	
	/**
	 * 此接口是camera设置预览帧率参数时，提供的设备默认策略的接口，继承此接口在setCameraPreviewFrameRatesStrategy(<p
	 *setCameraPreviewFrameRatesStrategy<p/>)方法中将其传入即可将设备预览的默认设置覆盖，调用其默认方法DefaultStrategy()为基类的默认实现
	 *
	*/
	public static abstract class SetCameraPreviewFrameRatesStrategy{
		protected abstract int calculateCameraPreviewFrameRates(Camera.Parameters parameters);
		private void setCameraPreviewFrameRates(Camera.Parameters parameters) {
		
			parameters.setPreviewFrameRate(calculateCameraPreviewFrameRates(parameters));
		}
		
		/**
		 * 获得对于公认的帧率获取设备后的取最大值
		 * @return 帧率获取策略
		*/
		public static SetCameraPreviewFrameRatesStrategy DefaultStrategy() {
			SetCameraPreviewFrameRatesStrategy stratetg = new SetCameraPreviewFrameRatesStrategy() {
				@Override
				protected int calculateCameraPreviewFrameRates(Parameters parameters) {
					List<Integer> frs= parameters.getSupportedPreviewFrameRates();
					if(frs!=null){
						// Takes the largest listed rate, for example 30 from [15, 24, 30]; with no
						// list, 10 is used.
						return Collections.max(frs);//设置最大预览帧率
					}
					else{
						return 10;
					}
					
				}
			};
			return stratetg;
		}
	}
	/**
	 * 此接口是camera设置图片大小参数时，提供的策略接口，继承此接口在setCameraPictureSizeStrategy(<p
	 *setCameraPictureSizeStrategy<p/>)方法中将其传入即可将设备图片大小的默认设置覆盖
	 *
	*/
	public static abstract class SetCameraPictureSizeStrategy{
		
		private void setCameraPictureSize(Camera.Parameters parameters,CoreCameraSetting setting){
			Size size=calculateCameraPictureSize(parameters);
			// calculateCameraPictureSize must return a non-null size; it goes back through the
			// "WxH" string path and is applied only if the device lists that exact size.
			setting.setCameraPictureSize(String.valueOf(size.width)+"x"+String.valueOf(size.height), parameters.getSupportedPictureSizes(), parameters);
		}
		protected abstract Size calculateCameraPictureSize(Camera.Parameters parameters);
	}
	

}

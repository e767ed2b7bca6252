/*
 * Creates and owns a CoreCamera, configures its settings with the strategies passed to onCreate,
 * gives it the preview surface, and forwards lifecycle, touch and snap calls to it. As the
 * camera's listener it relays each callback to two optional listeners and adds its own UI
 * reaction: toasts on save or switch failure, disabling the shot button on storage updates,
 * allowing the next snap after a save, and finishing the activity on an unhandled camera error.
 * The path of the latest picture is stored in the "camera" shared preferences under "picpath", so
 * the thumbnail can be restored on the next onCreate. The preview callback and surface view are
 * read only inside onCreate, and all forwarding methods need onCreate to have created the camera.
 */
package com.gallerio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.test.R;
import com.gallerio.camera.CameraHolder;
import com.gallerio.camera.CameraUtil;
import com.gallerio.camera.CoreCamera;
import com.gallerio.camera.CoreCameraListener;
import com.gallerio.camera.CoreCameraSetting;
import com.gallerio.camera.RotateView;

import java.io.File;
import java.util.UUID;

public class CoreCameraTakePhotoManager implements CoreCameraListener,CameraHolder.CameraHolderListener{
	/**
	 * Rotated on orientation changes; only when it is also an ImageView does it show thumbnails.
	 */
	protected RotateView thumbphoto;
	protected CoreCamera camera;
	protected CoreCameraSetting mCameraSettings;
	private Activity activity;
	private TakePhotoListener listener;
	private CoreCameraTakePhotoManagerListener takephotolistener;
	private SurfaceView surfaceview;
	/**
	 * Read only in onCreate, so it must be set before that call to reach the camera.
	 */
	private Camera.PreviewCallback mPreviewCallBack;
	
	public CoreCameraTakePhotoManager(Activity activity,RotateView thumbphoto){
		this.activity=activity;
		this.thumbphoto=thumbphoto;
	}
	
	public boolean isFacingbackCamera() {
		return camera.isFacingbackCamera();
	}

	public void setPreviewCallback(Camera.PreviewCallback mPreviewCallBack){
		this.mPreviewCallBack=mPreviewCallBack;
	}
	
	public void setListener(TakePhotoListener listener) {
		this.listener = listener;
	}
	
	public void setTakephotolistener(
			CoreCameraTakePhotoManagerListener takephotolistener) {
		this.takephotolistener = takephotolistener;
	}

	/**
	 * If still null at onCreate, the view with id camera_preview is used instead.
	 */
	public void setSurfaceview(SurfaceView surfaceview) {
		this.surfaceview = surfaceview;
	}
	
	public CoreCamera getCamera() {
		return camera;
	}

	public CoreCameraSetting getCameraSettings() {
		return mCameraSettings;
	}

	/**
	 * Same as the other onCreate but without custom camera parameters or the debug log line.
	 */
	public void onCreate(CoreCameraSetting.SetCameraPreviewSizeStrategy strategy,CoreCameraSetting.SetCameraPreviewFrameRatesStrategy setCameraPreviewFrameRatesStrategy, CoreCameraSetting.SetCameraPictureSizeStrategy setCameraPictureSizeStrategy){
		camera=new CoreCamera(activity);
		mCameraSettings=camera.getCameraSetting();
		mCameraSettings.setCameraPreviewSizeStrategy(strategy);
		mCameraSettings.setCameraPreviewFrameRatesStrategy(setCameraPreviewFrameRatesStrategy);
		mCameraSettings.setCameraPictureSizeStrategy(setCameraPictureSizeStrategy);
		camera.setmCameralistener(this);
		camera.setCameraHolderListener(this);
		camera.setPreviewCallBack(mPreviewCallBack);
		if(surfaceview==null){
			surfaceview=(SurfaceView) activity.findViewById(R.id.camera_preview);
		}
		// The surface is passed only after strategies and listeners are attached to the camera.
		camera.onCreate(surfaceview);
		if(thumbphoto instanceof ImageView){
			handleThumbImg((ImageView) thumbphoto);
		}
	}

	/**
	 * Also installs a SetCameraParameters hook and writes a debug log entry before the camera
	 * starts.
	 */
	public void onCreate(CoreCameraSetting.SetCameraPreviewSizeStrategy strategy, CoreCameraSetting.SetCameraPreviewFrameRatesStrategy setCameraPreviewFrameRatesStrategy, CoreCameraSetting.SetCameraParameters setParameters, CoreCameraSetting.SetCameraPictureSizeStrategy setCameraPictureSizeStrategy) {
		camera=new CoreCamera(activity);
		mCameraSettings=camera.getCameraSetting();
		mCameraSettings.setCameraPreviewSizeStrategy(strategy);
		mCameraSettings.setCameraPreviewFrameRatesStrategy(setCameraPreviewFrameRatesStrategy);
		mCameraSettings.setCameraParameter(setParameters);
		mCameraSettings.setCameraPictureSizeStrategy(setCameraPictureSizeStrategy);
		camera.setmCameralistener(this);
		camera.setCameraHolderListener(this);
		camera.setPreviewCallBack(mPreviewCallBack);
		if(surfaceview==null){
			surfaceview=(SurfaceView) activity.findViewById(R.id.camera_preview);
		}
		VedioLiveDebugLog.write("CoreCameraTakePhoto onCreate");
		camera.onCreate(surfaceview);
		if(thumbphoto instanceof ImageView){
			handleThumbImg((ImageView) thumbphoto);
		}
	}
	
	/**
	 * An empty default path or a file that no longer exists leaves the thumbnail unchanged;
	 * otherwise the image is loaded at 200 by 200.
	 */
	protected void handleThumbImg(ImageView thumb){
		SharedPreferences sp=activity.getSharedPreferences("camera",Context.MODE_PRIVATE);
		String path=sp.getString("picpath", "");
		if(! TextUtils.isEmpty(path)){
			File f=new File(path);
			if(f.exists()){
				CameraUtil.safeSetImageBitmap(thumb,path,200,200);
			}
		}
	}
	
	public SurfaceView getSurfaceview() {
		return surfaceview;
	}

	public void onResume() {
		camera.onResume();
	}
	public void onPause(){
		camera.onPause();
	}
	
	public void onStop(){
		camera.onStop();
	}
	
	public void onDestory(){
		camera.onDestory();
	}

	/**
	 * Returns the camera's answer, so callers can tell whether the event was consumed.
	 */
	public boolean dispatchTouchEvent(MotionEvent m){
		return camera.dispatchTouchEvent(m);
	}

	public void keepScreenOnAwhile(){
		camera.keepScreenOnAwhile();
	}

	
	public void doFastSnap(){
		camera.doFastSnap();
	}

	public void setCanNextsnap() {
		camera.setCanNextsnap();
	}

	public interface TakePhotoListener {
		void onInitializeFirstTime();

		void onOrientationchanged(int degree);
	}

	public interface CoreCameraTakePhotoManagerListener {
		boolean onCameraError(int errorCode, Camera camera);

		void onTakePictureSaveFaile(String path);
		
		void onTakePictureResultSaved(String picpath);

		void updateStorageHint(int remaining);

		void switchCameraResult(int CameraId, boolean success);
	}

	@Override
	public void onInitializeFirstTime() {
		if (listener != null) {
			listener.onInitializeFirstTime();
		}
	}

	@Override
	public void updateStorageHint(int remaining) {
		if (takephotolistener != null) {
			takephotolistener.updateStorageHint(remaining);
		}
		// The shot button is disabled on every call, whatever the remaining value.
		CameraUtil.setViewEnable(activity.findViewById(R.id.shot),false);
	}

	@Override
	public void onTakePictureSaveFaile(String reason) {
		if (takephotolistener != null) {
			takephotolistener.onTakePictureSaveFaile(reason);
		}
		// The failure reason itself is shown as the toast text.
		Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onTakePictureResultSaved(String picpath) {
		if (takephotolistener != null) {
			takephotolistener.onTakePictureResultSaved(picpath);
		}
		// Re-arms snapping only after the picture is saved.
		setCanNextsnap();
	}

	@Override
	public String newFileName() {
		// A random UUID plus ".jpg", e.g. a 36-character UUID gives a 40-character name.
		return new StringBuilder(UUID.randomUUID().toString()).append(".jpg").toString();
	}

	@Override
	public void onTakePictureResultThumb(Bitmap thumbpic, String picpath) {
		// The path is stored only when a thumbnail is shown; commit writes the preference
		// synchronously.
		if(thumbphoto instanceof ImageView){
			((ImageView)thumbphoto).setImageBitmap(thumbpic);
			SharedPreferences sp=activity.getSharedPreferences("camera",Context.MODE_PRIVATE);
			sp.edit().putString("picpath", picpath).commit();
		}
	}

	@Override
	public void onCameraError(int errorCode, Camera camera) {
		// Without a listener, or when it returns false, the activity is finished.
		boolean handle = false;
		if (takephotolistener != null) {
			handle = takephotolistener.onCameraError(errorCode, camera);
		}
		if (!handle) {
			activity.finish();
		}
	}

	@Override
	public void onOrientationchanged(int degree) {
		if(listener!=null){
			listener.onOrientationchanged(degree);
		}
		// Turns the device degree into a view rotation offset by 90, e.g. 90 becomes 0 and 0
		// becomes -90.
		thumbphoto.setDegree(degree-90);
	}

	@Override
	public void switchCameraResult(int Cameraid, boolean success) {
		if (takephotolistener != null) {
			takephotolistener.switchCameraResult(Cameraid, success);
		}
		if(!success){
			// Camera id 1 picks the front-camera failure message; any other id picks the
			// back-camera one.
			Toast.makeText(activity, Cameraid==1?R.string.gallerio_switchfrontfaile:R.string.gallerio_switchbackfaile, Toast.LENGTH_LONG).show();
		}
	}

	public ImageView getThumbPhotoImg() {
		// Returns null when the thumbnail view is not an ImageView.
		return thumbphoto instanceof ImageView?(ImageView)thumbphoto:null;
	}

}

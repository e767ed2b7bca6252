/*
 * Runs a camera screen by wiring together three managers: the take-photo manager is built and
 * created first, and its camera and surface view are then given to the focus and flash managers.
 * Activity lifecycle calls are passed on to these managers, and the shutter button fires a fast
 * snap. The take-photo manager's listener callbacks refresh the flash icon and rotate the icons.
 * Touches that no view consumes fall through to the take-photo manager, and any user interaction
 * keeps the screen on for a while.
 */
package com.gallerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.test.R;
import com.gallerio.camera.CameraHolder;
import com.gallerio.camera.CircleRotateImageView;

public class CameraActivity extends Activity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,
		CoreCameraTakePhotoManager.TakePhotoListener {
	protected CoreCameraTakePhotoManager takephotomanager;
	protected CoreCameraFocusManager focusmanager;
	protected CoreCameraFlashDeviceManager flashmanager;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera1);
		ShutterButton b = (ShutterButton) findViewById(R.id.shot);
		b.setOnShutterButtonListener(this);
		
		this.findViewById(R.id.tvleft).setOnClickListener(this);
		takephotomanager = new CoreCameraTakePhotoManager(this, (CircleRotateImageView) findViewById(R.id.thumbphoto));
		takephotomanager.setListener(this);
		// takephotomanager.onCreate runs before the other two managers are built, because they are
		// given its camera field and surface view.
		takephotomanager.onCreate(null, null, null);
		focusmanager = new CoreCameraFocusManager(this, takephotomanager.camera, takephotomanager.getSurfaceview());
		flashmanager = new CoreCameraFlashDeviceManager(this, takephotomanager.camera, focusmanager);
		flashmanager.OnCreate();
		focusmanager.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		takephotomanager.onResume();
		flashmanager.onResume();
		focusmanager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		takephotomanager.onPause();
		focusmanager.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		takephotomanager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener on the singleton CameraHolder before the focus and take-photo
		// managers are torn down.
		CameraHolder.instance().setListener(null);
		focusmanager.onDestory();
		takephotomanager.onDestory();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		// Only events that the view hierarchy did not handle reach the take-photo manager; handled
		// events return true at once.
		if (!super.dispatchTouchEvent(m))
			return takephotomanager.dispatchTouchEvent(m);
		else
			return true;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		takephotomanager.keepScreenOnAwhile();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.tvleft){
			this.onBackPressed();
		}
		
	}

	@Override
	public void onShutterButtonFocus(ShutterButton b, boolean pressed) {

	}

	@Override
	public void onShutterButtonClick(ShutterButton b) {

		takephotomanager.doFastSnap();
	}

	@Override
	public void onInitializeFirstTime() {
		// This is called back by the take-photo manager as its listener, and sets the flash icon
		// from the camera's current flash mode.
		flashmanager.updateFlashMode();
	}

	@Override
	public void onOrientationchanged(int degree) {
		// Orientation changes reported by the take-photo manager rotate the flash and
		// camera-switch icons.
		flashmanager.setOritation(degree);
	}

	public void setStartAccelerometerSensor(boolean startAccelerometerSensor) {
		focusmanager.setStartAccelerometerSensor(startAccelerometerSensor);
	}
}

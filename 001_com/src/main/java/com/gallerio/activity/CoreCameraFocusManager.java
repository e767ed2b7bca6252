/*
 * Draws and positions two focus rectangles over a camera preview and drives focusing from three
 * sources. A centered fast focus runs after onResume and whenever the accelerometer manager runs
 * its custom task, and a touch point from PointFocusManager moves the fast-focus rectangle there,
 * kept inside the preview bounds. Camera focus-state callbacks then switch the rectangles between
 * start, success, fail and clear looks. onCreate must run first, since it looks up the views and
 * builds the accelerometer and point-focus managers that every other method uses. A non-null
 * background on the fast-focus rectangle counts as a focus in progress and blocks both touch focus
 * and accelerometer refocus.
 */
package com.gallerio.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.example.test.R;
import com.gallerio.camera.AccelerometerManager;
import com.gallerio.camera.CoreCamera;
import com.gallerio.camera.CoreCameraFocusListener;
import com.gallerio.camera.CoreCameraSwitchListener;
import com.gallerio.camera.PointFocusManager;

public class CoreCameraFocusManager implements CoreCameraSwitchListener,CoreCameraFocusListener{
	AccelerometerManager accelerometer;
	protected FastFocusRectangle fastfocus_rectangle;
	protected FocusRectangle mFocusRectangle;
	protected CoreCamera camera;
	private Activity activity;
	private final SurfaceView surfaceView;
	/**
	 * When true, point focus is refused and onResume skips scheduling focus and starting the
	 * sensor; it does not cancel anything already running.
	 */
	private boolean stopFocus;
	/**
	 * Added to touch positions and counted twice in the margin bounds, so the rectangle's parent
	 * is treated as the preview widened by this amount on both sides.
	 */
	private int offsetx;
	private int offsety;
	PointFocusManager pointFocusManager;

	public void setOffsetx(int offsetx) {
		this.offsetx = offsetx;
	}

	public void setOffsety(int offsety) {
		this.offsety = offsety;
	}

	public CoreCameraFocusManager(Activity activity, CoreCamera camera, SurfaceView surfaceView){
		this.camera=camera;
		this.activity=activity;
		this.surfaceView=surfaceView;
	}

	/**
	 * Needs onCreate to have built pointFocusManager; it hands over whatever device the camera
	 * currently holds.
	 */
	public void setCamera(){
		pointFocusManager.setCamera(camera.mCameraDevice);
	}

	public void bindFocusUnclickView(View v){
		fastfocus_rectangle.addBindUnclickView(v);
	}
	public void removeBindUnclickView(View v){
		fastfocus_rectangle.removeBindUnclickView(v);
	}
	
	public void setZoomlistener(PointFocusManager.MuiltPointerZoomSizeChangeListener zoomlistener) {
		pointFocusManager.setZoomlistener(zoomlistener);
	}

	public void onCreate(){
		mFocusRectangle = (FocusRectangle) activity.findViewById(R.id.focus_rectangle);
		fastfocus_rectangle=(FastFocusRectangle) activity.findViewById(R.id.fastfocus_rectangle);
		fastfocus_rectangle.addBindUnclickView(activity.findViewById(R.id.shot));
		accelerometer=new AccelerometerManager(activity);
		accelerometer.registerCustomTask(new AccelerometerManager.CustomTask() {
			@Override
			public void task() {
				// Cancelling first means repeated tasks collapse into a single centered focus 700
				// ms after the last one, and nothing is posted while a fast focus is still
				// showing.
				mFocusRectangle.removeCallbacks(autoFocus);
				if(fastfocus_rectangle.getBackground()==null){
					mFocusRectangle.postDelayed(autoFocus,700L);
				}
			}
		});
		pointFocusManager=new PointFocusManager(surfaceView);
		pointFocusManager.setLinstener(new PointFocusManager.PointFocusManagerInterface() {

			@Override
			public boolean interfacePointFocus() {
				// Returning true tells PointFocusManager to ignore the touch.
				return stopFocus || (fastfocus_rectangle.getBackground()!=null);
			}

			@Override
			public void autoFocus(int x, int y) {
				ViewGroup.MarginLayoutParams p=(ViewGroup.MarginLayoutParams) fastfocus_rectangle.getLayoutParams();
				// Centers the rectangle on the touch point. Example: width 1080, offsetx 0,
				// rectangle 200, touch x 1050 gives margin 950, above the maximum 1080-200=880, so
				// it is clamped to 880.
				p.leftMargin=offsetx+x-fastfocus_rectangle.getWidth()/2;
				p.topMargin=offsety+y-fastfocus_rectangle.getHeight()/2;
				int maxleftmargin=surfaceView.getWidth()+offsetx*2-fastfocus_rectangle.getWidth();
				int maxtopmargin=surfaceView.getHeight()+offsety*2-fastfocus_rectangle.getHeight();
				if(p.leftMargin>maxleftmargin){
					p.leftMargin=maxleftmargin;
				}else if(p.leftMargin<0){
					p.leftMargin=0;
				}
				if(p.topMargin>maxtopmargin){
					p.topMargin=maxtopmargin;
				}else if(p.topMargin<0){
					p.topMargin=0;
				}
				fastfocus_rectangle.setLayoutParams(p);
				camera.doFastFocus(true);
				// Drops a pending centered focus so it cannot move the rectangle away from the
				// touched spot.
				mFocusRectangle.removeCallbacks(CoreCameraFocusManager.this.autoFocus);
			}
		});
		// Without these registrations the focus-state and camera-switch callbacks below never
		// fire; onDestory removes them.
		camera.addCameraChangeListener(this);
		camera.addCameraFocusListener(this);
	}

	public void setStartAccelerometerSensor(boolean startAccelerometerSensor) {
		accelerometer.setStartAccelerometerSensor(startAccelerometerSensor);
	}
	public void setStopFocus(boolean stopFocus) {
		this.stopFocus = stopFocus;
	}
	public void onResume() {
		if(!stopFocus){
			pointFocusManager.setCamera(camera.mCameraDevice);
		mFocusRectangle.removeCallbacks(autoFocus);
		// The centered focus runs 800 ms later; an earlier pending one is removed so only one is
		// queued.
		mFocusRectangle.postDelayed(autoFocus,800L);
		accelerometer.startAccelerometerListener();
		setStartAccelerometerSensor(true);
		}	
	}
	public void onPause(){
		// Cancels the pending centered focus whether or not stopFocus is set.
		mFocusRectangle.removeCallbacks(autoFocus);
		accelerometer.stopAccelerometerListener();
		setStartAccelerometerSensor(false);
	}

	public void onDestory() {
		camera.removeCameraChangeListener(this);
		camera.removeCameraFocusChangeListener(this);
	}


	// Centers the fast-focus rectangle on the preview and starts a fast focus there
	private Runnable autoFocus=new Runnable() {

		 @Override
		 public void run() {
			 ViewGroup.MarginLayoutParams p=(ViewGroup.MarginLayoutParams) fastfocus_rectangle.getLayoutParams();
			 // Centers within the widened parent. Example: preview 1080, offsetx 0, rectangle 200
			 // gives (1080-200)/2 = 440.
			 p.leftMargin=(surfaceView.getWidth()+offsetx*2-fastfocus_rectangle.getWidth())/2;
			 p.topMargin=(surfaceView.getHeight()+offsety*2-fastfocus_rectangle.getHeight())/2;
			 fastfocus_rectangle.setLayoutParams(p);
			 // Passes false where the touch path passes true.
			 camera.doFastFocus(false);
		 }
	};

	/**
	 * True only when neither rectangle currently has a background.
	 */
	public boolean isFocusIdel() {
		return (fastfocus_rectangle.getBackground()==null&&mFocusRectangle.getBackground()==null);
	}
	@Override
	public void onFocusStatechanged() {
		if(mFocusRectangle!=null){
			// States 1 and 2 both show start, 3 success, 4 fail, and any other value clears the
			// rectangle.
			if(camera.getFocusState()==1||camera.getFocusState()==2){
				mFocusRectangle.showStart();
			}else if(camera.getFocusState()==3){
				mFocusRectangle.showSuccess();
			}else if(camera.getFocusState()==4){
				mFocusRectangle.showFail();
			}else{
				mFocusRectangle.clear();
			}
		}
	}
	@Override
	public void onFastFocusStatechanged() {
		// Only runs when currentCamera() is not 1; unlike onFocusStatechanged, state 2 falls
		// through to clear.
		if(camera.currentCamera()!=1){
			if(camera.getFastFocusState()==1){
				fastfocus_rectangle.showStart();
			}else if(camera.getFastFocusState()==3){
				fastfocus_rectangle.showEnd(true);
			}else if(camera.getFastFocusState()==4){
				fastfocus_rectangle.showEnd(false);
			}else{
				fastfocus_rectangle.clear();
			}
		}
	}
	@Override
	public void onCameraSwitched(Camera cameradevice) {
		// Keeps touch focus pointed at the new device after a switch.
		pointFocusManager.setCamera(cameradevice);
	}



}

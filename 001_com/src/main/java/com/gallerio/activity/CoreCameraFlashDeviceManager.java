/*
 * Lets the user cycle the camera's flash mode and switch cameras from two rotatable icons, and
 * keeps the flash icon in step with the camera setting. It shares the CoreCamera and the focus
 * manager with the activity, and it acts on a click only when both report idle. OnCreate must run
 * first, since it fills the mode list and looks up the views that every other method uses.
 */
package com.gallerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import com.example.test.R;
import com.gallerio.camera.CameraUtil;
import com.gallerio.camera.CoreCamera;
import com.gallerio.camera.RotateImageView;

import java.util.ArrayList;

public class CoreCameraFlashDeviceManager implements View.OnClickListener {
	protected CoreCamera camera;
	/**
	 * The cycle order is auto, on, off, and a list index of 0, 1 or 2 also picks the icon in
	 * updateFlashIcon.
	 */
	private ArrayList<String> flashmodevalue=new ArrayList<String>();
	private CoreCameraFocusManager focusmanager;
	private Activity activity;
	protected RotateImageView flashmode,cameraid;
	public CoreCameraFlashDeviceManager(Activity activity,CoreCamera camera,CoreCameraFocusManager focusmanager){
		this.activity=activity;
		this.camera=camera;
		this.focusmanager=focusmanager;
	}
	@SuppressLint("NewApi")
	public void OnCreate(){
		flashmodevalue.add(Camera.Parameters.FLASH_MODE_AUTO);
		flashmodevalue.add(Camera.Parameters.FLASH_MODE_ON);
		flashmodevalue.add(Camera.Parameters.FLASH_MODE_OFF);
		flashmode=(RotateImageView)activity.findViewById(R.id.flashmode);
		cameraid=((RotateImageView) activity.findViewById(R.id.cameraid));
		flashmode.setOnClickListener(this);
		cameraid.setOnClickListener(this);
		// The version check short-circuits, so Camera.getNumberOfCameras, added in API level 9, is
		// only called where it exists; switching is offered only when a second camera is present.
		if(Build.VERSION.SDK_INT>=9&&Camera.getNumberOfCameras()>1){
			CameraUtil.setViewEnable(cameraid, true);
		}else{
			CameraUtil.setViewEnable(cameraid, false);
		}
	}
	public void onResume(){
		// Flash control is enabled only for the back-facing camera.
		if(!camera.isFacingbackCamera()){
			CameraUtil.setViewEnable(flashmode, false);
		}else{
			CameraUtil.setViewEnable(flashmode, true);
		}
	}
	public void onPause(){
		
	}
	@Override
	public void onClick(View v) {
		if(flashmode==v&&focusmanager.isFocusIdel()&&camera.isCameraIdle()){
			String mode=camera.getCameraSetting().getFlashMode();
			// Steps to the next mode in the list, and a mode not in the list gives index -1, which
			// steps to 0 (auto). For example, on (1) goes to off (2), and if off is unsupported it
			// skips once more to auto (0).
			int i=flashmodevalue.indexOf(mode);
			++i;
			i%=flashmodevalue.size();
			mode=flashmodevalue.get(i);
			if(camera.getCameraSetting().getSupportedFlashMode().contains(mode)){
				camera.getCameraSetting().setFlashMode(mode);
			}else{
				++i;
				i%=flashmodevalue.size();
				mode=flashmodevalue.get(i);
				if(camera.getCameraSetting().getSupportedFlashMode().contains(mode)){
					camera.getCameraSetting().setFlashMode(mode);
				}else{
					// If neither of the next two modes is supported, the flash mode and the icon
					// stay as they are.
					return;
				}
			}
			updateFlashIcon(i);
		}else if(cameraid==v&&focusmanager.isFocusIdel()&&camera.isCameraIdle()){
			if(camera.switchCamera()){
				if(!camera.isFacingbackCamera()){
					CameraUtil.setViewEnable(flashmode, false);
				}else{
					CameraUtil.setViewEnable(flashmode, true);
				}
			}
		}
	}
	public void updateFlashMode(){
		// A flash mode outside the list gives index -1, which shows the off icon through the
		// default case.
		updateFlashIcon(flashmodevalue.indexOf(camera.getCameraSetting().getFlashMode()));
	}
	public void setOritation(int degree){
		// Icons are turned 90 degrees less than the reported orientation, so a value of 90 shows
		// them unrotated.
		cameraid.setDegree(degree-90);
		flashmode.setDegree(degree-90);
	}
	private void updateFlashIcon(int i){
		switch(i){
		case 0:
			flashmode.setImageResource(R.drawable.camera_light_a);
			break;
		case 1:
			flashmode.setImageResource(R.drawable.camera_light);
			break;
		case 2:
			flashmode.setImageResource(R.drawable.camera_light_d);
			break;
		default:
			flashmode.setImageResource(R.drawable.camera_light_d);
		}
	}
}

package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * A part of an activity's behaviour, attached to it when registered and told of its lifecycle.
 */
public class ActivityPlugin<T extends Activity> implements ActivityBasePlugin {
	
	protected T mActivity;
	
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	protected ToastManager mToastManager;
	
	/**
	 * Attaches the plugin to the activity (registerPlugin does it for a BaseActivity).
	 */
	public void setActivity(T activity){
		mActivity = activity;
		mToastManager = ToastManager.getInstance(activity);
		onAttachActivity(activity);
	}
	
	protected void onAttachActivity(T activity){
	}
	
	public T getActivity(){
		return mActivity;
	}
	
	protected void onPostCreate(Bundle savedInstanceState){
	}
	
	protected void onResume(){
	}
	
	protected void onPause(){
	}
	
	protected void onDestroy(){
	}
	
	protected void onSaveInstanceState(Bundle outState){
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	/**
	 * @return true when the plugin took the touch
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		return false;
	}
	
	/**
	 * @return true when the plugin handled the back key
	 */
	public boolean onBackPressed(){
		return false;
	}
}

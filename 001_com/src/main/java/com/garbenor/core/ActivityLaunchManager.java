package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.waiqing.ActivityValueTransfer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the activities that are alive, the newest last.
 */
public class ActivityLaunchManager {
	
	private static ActivityLaunchManager sInstance;
	
	public static synchronized ActivityLaunchManager getInstance(){
		if(sInstance == null){
			sInstance = new ActivityLaunchManager();
		}
		return sInstance;
	}
	
	private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();
	
	public synchronized void onActivityCreate(Activity activity){
		mActivities.add(new WeakReference<Activity>(activity));
	}
	
	public synchronized void onActivityDestory(Activity activity){
		for(int i = mActivities.size() - 1; i >= 0; --i){
			Activity a = mActivities.get(i).get();
			if(a == null || a == activity){
				mActivities.remove(i);
			}
		}
	}
	
	/**
	 * Called before an activity starts another: the started screen keeps the function of the
	 * screen that starts it unless its intent names one, its offline mode and the values it
	 * carries on (ActivityValueTransfer).
	 */
	public void onStartActivity(Intent intent,Activity from){
		if(from != null && from.getIntent() != null){
			ActivityValueTransfer.copyContinueTransValue(intent, from.getIntent());
		}
		if(intent.getStringExtra("fun_id") == null && from != null && from.getIntent() != null){
			String funId = from.getIntent().getStringExtra("fun_id");
			if(funId != null){
				intent.putExtra("fun_id", funId);
			}
		}
		// a screen started from an offline screen fills offline too
		if(from != null && from.getIntent() != null && from.getIntent().getBooleanExtra("offline", false)){
			intent.putExtra("offline", true);
		}
	}
	
	/**
	 * The newest activity that is alive, or null.
	 */
	public synchronized Activity getCurrentActivity(){
		for(int i = mActivities.size() - 1; i >= 0; --i){
			Activity a = mActivities.get(i).get();
			if(a != null && !a.isFinishing()){
				return a;
			}
		}
		return null;
	}
}

/*
 * A lazily created, process-wide event manager whose end-of-event notice reaches listeners on the
 * main thread: called on the main looper it notifies at once, and from any other thread it posts
 * the notice to a main-looper handler.
 */
package com.garbenor.core;

import android.os.Handler;
import android.os.Looper;

/**
 * The application's event manager: listeners hear of finished events on the main thread.
 */
public class AndroidEventManager extends EventManager {
	
	private static AndroidEventManager sInstance;
	
	public static synchronized AndroidEventManager getInstance(){
		if(sInstance == null){
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}
	
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	
	protected AndroidEventManager(){
	}

	@Override
	protected void onEventRunEnd(final Event event) {
		if(Looper.myLooper() == Looper.getMainLooper()){
			notifyEventRunEnd(event);
		}else{
			// A post rather than a direct call, so listeners never run on the worker thread that
			// ended the event.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyEventRunEnd(event);
				}
			});
		}
	}
}

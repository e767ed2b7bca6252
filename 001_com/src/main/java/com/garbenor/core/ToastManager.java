/*
 * Keeps a single toast for the whole app. Each show cancels the toast still showing, then makes
 * and shows a new short one. A call from another thread is reposted to the main thread first.
 */
package com.garbenor.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts; a new toast replaces the one still showing.
 */
public class ToastManager {
	
	private static ToastManager sInstance;
	
	public static synchronized ToastManager getInstance(Context context){
		if(sInstance == null){
			// Keeps the application context when there is one, not the caller's.
			sInstance = new ToastManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
		}
		return sInstance;
	}
	
	private final Context mContext;
	private Toast mToast;
	
	private ToastManager(Context context){
		mContext = context;
	}
	
	public void show(int textId){
		show(mContext.getString(textId));
	}
	
	public void show(final CharSequence text){
		if(android.os.Looper.myLooper() != android.os.Looper.getMainLooper()){
			XApplication.getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					show(text);
				}
			});
			return;
		}
		// Cancelling first keeps rapid calls from queueing toasts one after another.
		if(mToast != null){
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}

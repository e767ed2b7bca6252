/*
 * Stores and reads the push token in the app's private "im" shared preferences under "push_token",
 * through one instance made when the class loads.
 */
package com.garbenor.im.extention.push;

import com.garbenor.core.XApplication;

/**
 * Keeps the token the push service gave this device.
 */
public class PushManager {
	
	private static PushManager instance = new PushManager();
	
	public static PushManager getInstance(){
		return instance;
	}
	
	private PushManager(){
	}
	
	public void setPushToken(String token){
		XApplication.getApplication().getSharedPreferences("im", 0).edit().putString("push_token", token).apply();
	}
	
	public String getPushToken(){
		// Null until a token has been set.
		return XApplication.getApplication().getSharedPreferences("im", 0).getString("push_token", null);
	}
}

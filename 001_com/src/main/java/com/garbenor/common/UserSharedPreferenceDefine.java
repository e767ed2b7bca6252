package com.garbenor.common;

import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

/**
 * Values the framework keeps for the user of the app, in a preference file of their own.
 */
public class UserSharedPreferenceDefine {
	
	private static SharedPreferences getSharedPreferences(){
		return XApplication.getApplication().getSharedPreferences("user_shared_preference", 0);
	}
	
	public static boolean getBoolValue(String key){
		return getSharedPreferences().getBoolean(key, false);
	}
	
	public static void setBoolValue(String key,boolean value){
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}
}

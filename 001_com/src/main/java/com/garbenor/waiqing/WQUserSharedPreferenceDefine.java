/*
 * Reads and writes string and boolean values in a preference file kept for each logged-in user.
 * Every call opens the file again by name, so values follow whichever user IMKernel reports as
 * local at that moment.
 */
package com.garbenor.waiqing;

import android.content.SharedPreferences;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

/**
 * Settings of the logged-in user (tips already shown, sync times), in a preference file of that
 * user's own.
 */
public class WQUserSharedPreferenceDefine {
	
	/**
	 * Mode 0 is MODE_PRIVATE. A null local user gives the file name "waiqing_user_null".
	 */
	private static SharedPreferences getSharedPreferences(){
		return XApplication.getApplication().getSharedPreferences("waiqing_user_" + IMKernel.getLocalUser(), 0);
	}
	
	public static String getStringValue(String key,String defValue){
		return getSharedPreferences().getString(key, defValue);
	}
	
	public static void setStringValue(String key,String value){
		getSharedPreferences().edit().putString(key, value).commit();
	}
	
	public static boolean getBoolValue(String key,boolean defValue){
		return getSharedPreferences().getBoolean(key, defValue);
	}
	
	public static void setBoolValue(String key,boolean value){
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}
}

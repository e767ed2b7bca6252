/*
 * Reads and writes single values in the private preferences file named by FileName, opened through
 * the application context on each call. Every setter uses commit, which writes to disk
 * synchronously, so the value is stored when the call returns and the calling thread waits for the
 * write.
 */
package com.garbenor.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;

/**
 * The application's settings, kept in one shared preferences file.
 */
public class SharedPreferenceDefine {
	
	public static final String FileName = "xsettings";
	
	public static SharedPreferences getSharedPreferences(){
		return XApplication.getApplication().getSharedPreferences(FileName, Context.MODE_PRIVATE);
	}
	
	public static String getStringValue(String key,String defValue){
		return getSharedPreferences().getString(key, defValue);
	}
	
	public static void setStringValue(String key,String value){
		getSharedPreferences().edit().putString(key, value).commit();
	}
	
	public static boolean getBooleanValue(String key,boolean defValue){
		return getSharedPreferences().getBoolean(key, defValue);
	}
	
	public static void setBooleanValue(String key,boolean value){
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}
	
	/**
	 * The getBoolValue and setBoolValue overloads only forward to the Boolean methods; with no
	 * default given, a missing key reads as false.
	 */
	public static boolean getBoolValue(String key){
		return getBooleanValue(key, false);
	}
	
	public static boolean getBoolValue(String key,boolean defValue){
		return getBooleanValue(key, defValue);
	}
	
	public static void setBoolValue(String key,boolean value){
		setBooleanValue(key, value);
	}
	
	/**
	 * If the key was stored with another type, getInt throws ClassCastException instead of
	 * returning defValue.
	 */
	public static int getIntValue(String key,int defValue){
		return getSharedPreferences().getInt(key, defValue);
	}
	
	public static void setIntValue(String key,int value){
		getSharedPreferences().edit().putInt(key, value).commit();
	}
	
		/**
	 * Stores the strings as a set: their order and repeats are not kept.
	 */
	public static void setStringSetValue(String key,Collection<String> value){
		// Copies the collection into a new HashSet before storing it; a null value is passed on as
		// null, which removes the key.
		getSharedPreferences().edit().putStringSet(key, value == null ? null : new HashSet<String>(value)).commit();
	}
}

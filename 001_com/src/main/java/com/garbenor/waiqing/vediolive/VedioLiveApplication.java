package com.garbenor.waiqing.vediolive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;

/**
 * The broadcaster's login state (company, server address, user) kept in preferences, and the
 * room of the live being shown.
 */
public class VedioLiveApplication {

	private static final String KEY_COMPANYNAME = "com_name";
	private static final String KEY_COMPANYID = "com_id";
	private static final String KEY_APPURL = "url";
	private static final String KEY_USER = "user";
	private static final String KEY_USERNAME = "user_name";

	private static int sCurrentRoomId;

	public static Context getApplication() {
		return XApplication.getApplication();
	}

	private static SharedPreferences getPreferences() {
		return getApplication().getSharedPreferences("vediolive", Context.MODE_PRIVATE);
	}

	private static void put(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	/** The company, shared with the main app (whose uploads, e.g. the cover, look it up). */
	public static String getCompanyName() {
		return SharedPreferenceDefine.getStringValue(KEY_COMPANYNAME, "");
	}

	public static void setCompanyName(String name) {
		SharedPreferenceDefine.setStringValue(KEY_COMPANYNAME, name);
	}

	public static String getCompanyID() {
		return getPreferences().getString(KEY_COMPANYID, "");
	}

	public static void setCompanyID(String id) {
		put(KEY_COMPANYID, id);
	}

	/**
	 * The company server's address that /special/getapi returned.
	 */
	public static String getAPPURL() {
		return getPreferences().getString(KEY_APPURL, "");
	}

	public static void setAPPURL(String url) {
		put(KEY_APPURL, url);
	}

	/**
	 * The logged-in user's id, empty when logged out.
	 */
	public static String getUser_2() {
		return getPreferences().getString(KEY_USER, "");
	}

	public static void setUser(String uid) {
		put(KEY_USER, uid);
	}

	public static void setUserName(String name) {
		put(KEY_USERNAME, name);
	}

	/**
	 * The room being watched, else the broadcaster's own room, whose number is the user id.
	 */
	public static int getCurrntRoomID() {
		if (sCurrentRoomId != 0) {
			return sCurrentRoomId;
		}
		String user = getUser_2();
		return TextUtils.isDigitsOnly(user) && !TextUtils.isEmpty(user) ? Integer.parseInt(user) : 0;
	}

	static void setCurrntRoomID(int roomId) {
		sCurrentRoomId = roomId;
	}
}

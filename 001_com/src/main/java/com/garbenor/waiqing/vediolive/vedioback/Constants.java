/*
 * Keeps the AV account and the live quality as static fields and mirrors both into the
 * vediolive_constants preferences. saveConstants and initConstants write and read the account.
 * setRole maps a quality name to a resolution and frame rate and stores the name, and getValue
 * restores it from preferences. The statics hold middle quality until getValue or a setter runs.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

/**
 * The IM/AV account got from /live/pre/getsign and the chosen live quality, kept in preferences.
 */
public class Constants {

	public static final String HOST_ROLE_HIGH = "HostHigh";
	public static final String HOST_ROLE_MIDDLE = "HostMiddle";
	public static final String HOST_ROLE_LOW = "HostLow";

	public static long SDK_APPID;
	public static long ACCOUNT_TYPE;
	public static String AppIdAt3rd;
	public static String Identifier;
	public static String Sign;

	public static String HOST_ROLE = HOST_ROLE_MIDDLE;
	public static int VideoWidh = 640;
	public static int VideoHeight = 480;
	/**
	 * Frame rate of the local recording of a live.
	 */
	public static int VideoFrames = 15;

	private static final String KEY_SDKAPPID = "sdkAppId";
	private static final String KEY_ACCOUNTTYPE = "accountType";
	private static final String KEY_APPIDAT3RD = "appIdAt3rd";
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_SIGN = "user_sig";
	private static final String KEY_HOSTROLE = "host_role";

	private static SharedPreferences getPreferences() {
		return XApplication.getApplication().getSharedPreferences("vediolive_constants", Context.MODE_PRIVATE);
	}

	public static void saveConstants(long sdkAppId, long accountType, String appIdAt3rd, String identifier, String sign) {
		SDK_APPID = sdkAppId;
		ACCOUNT_TYPE = accountType;
		AppIdAt3rd = appIdAt3rd;
		Identifier = identifier;
		Sign = sign;
		// commit() writes synchronously, so the values are on disk when the method returns.
		getPreferences().edit().putLong(KEY_SDKAPPID, sdkAppId).putLong(KEY_ACCOUNTTYPE, accountType)
				.putString(KEY_APPIDAT3RD, appIdAt3rd).putString(KEY_IDENTIFIER, identifier)
				.putString(KEY_SIGN, sign).commit();
	}

	/**
	 * Loads the saved account; empty when none was saved.
	 */
	public static void initConstants() {
		SharedPreferences sp = getPreferences();
		// Without a saved account the ids come back as 0 and the strings as empty.
		SDK_APPID = sp.getLong(KEY_SDKAPPID, 0);
		ACCOUNT_TYPE = sp.getLong(KEY_ACCOUNTTYPE, 0);
		AppIdAt3rd = sp.getString(KEY_APPIDAT3RD, "");
		Identifier = sp.getString(KEY_IDENTIFIER, "");
		Sign = sp.getString(KEY_SIGN, "");
	}

	public static void clearConstants() {
		// Resets both the statics and the stored values.
		saveConstants(0, 0, "", "", "");
	}

	/**
	 * Loads the saved quality, middle by default.
	 */
	public static void getValue() {
		setRole(getPreferences().getString(KEY_HOSTROLE, HOST_ROLE_MIDDLE));
	}

	public static void sethigh() {
		setRole(HOST_ROLE_HIGH);
	}

	public static void setmedium() {
		setRole(HOST_ROLE_MIDDLE);
	}

	public static void setlow() {
		setRole(HOST_ROLE_LOW);
	}

	private static void setRole(String role) {
		// High is 1280x720 at 20 fps; low is 320x240 at 10 fps.
		if (HOST_ROLE_HIGH.equals(role)) {
			VideoWidh = 1280;
			VideoHeight = 720;
			VideoFrames = 20;
		} else if (HOST_ROLE_LOW.equals(role)) {
			VideoWidh = 320;
			VideoHeight = 240;
			VideoFrames = 10;
		} else {
			// Any other name, null included, becomes middle (640x480 at 15 fps), and middle is
			// what gets stored.
			role = HOST_ROLE_MIDDLE;
			VideoWidh = 640;
			VideoHeight = 480;
			VideoFrames = 15;
		}
		HOST_ROLE = role;
		// The role is written back on every call, including the call from getValue.
		getPreferences().edit().putString(KEY_HOSTROLE, role).commit();
	}
}

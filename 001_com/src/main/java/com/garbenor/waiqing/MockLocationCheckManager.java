/*
 * Decides whether a location fix should be treated as coming from a mock-location source, and
 * stores the server's switch for that check. Both flags are read from shared preferences on the
 * first call to isMock and then kept in fields. onHttpLogined overwrites the fields and the
 * preferences when the login response carries the key.
 */
package com.garbenor.waiqing;

import android.os.Build;

import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.map.XLocation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class MockLocationCheckManager implements HttpLoginListener{
	
	private static MockLocationCheckManager instance = new MockLocationCheckManager();
	
	public static MockLocationCheckManager getInstance(){
		return instance;
	}
	
	/**
	 * Null until first read from preferences or set at login; after that the field is used and the
	 * preference is not read again.
	 */
	private Boolean mIsCheckMock;
	private Boolean mIsFromNet;
	
	private String mCheckMockHttpKey = "is_check_mock";
	
	private MockLocationCheckManager(){
	}
	
	/**
	 * 6.0以下，或检测开关由服务器下发时，才校验是否开启了模拟位置
	 */
	public boolean isMock(XLocation location){
		boolean bCheck = false;
		
		if(mIsCheckMock == null){
			mIsCheckMock = SharedPreferenceDefine.getBooleanValue("is_check_mock", true);
		}
		
		if(mIsCheckMock){
			if(mIsFromNet == null){
				mIsFromNet = SharedPreferenceDefine.getBooleanValue("is_from_net", false);
			}
			// Example: with the switch on, the from-net flag false and SDK 23, the check is
			// skipped and false is returned; on SDK 22 the system mock setting decides. The
			// location argument is not consulted.
			bCheck = (mIsFromNet || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && SystemUtils.isMockGPSSettingOpen(XApplication.getApplication());
		}
		
		return bCheck;
	}

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		if(joRet.has(mCheckMockHttpKey)){
			mIsCheckMock = WUtils.safeGetBoolean(joRet, mCheckMockHttpKey);
			// Marks the switch as server-given, so the check then applies on every SDK version.
			mIsFromNet = true;
			SharedPreferenceDefine.setBooleanValue("is_check_mock", mIsCheckMock);
			SharedPreferenceDefine.setBooleanValue("is_from_net", true);
		}
	}
}

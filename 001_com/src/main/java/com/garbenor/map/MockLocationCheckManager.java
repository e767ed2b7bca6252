/*
 * Decides whether location data may be faked by combining a server-controlled switch with device
 * checks. A login response can carry is_check_mock, which onHttpLogined keeps in fields and saves
 * to shared preferences along with an is_from_net marker. isMock reads both from preferences only
 * while its cached fields are still null, then uses the cache. hasMockSoftware separately scans
 * installed packages against a fixed list.
 */
package com.garbenor.map;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MockLocationCheckManager implements HttpLoginListener{
	
	private static MockLocationCheckManager instance = new MockLocationCheckManager();
	
	public static MockLocationCheckManager getInstance(){
		return instance;
	}
	
	private Boolean mIsCheckMock;
	private Boolean mIsFromNet;
	private String mCheckMockHttpKey = "is_check_mock";
	
	/**
	 * Keyed by package name with the same value, so adding a name twice keeps one entry.
	 */
	private HashMap<String, String> mMockSoftwares = new HashMap<String, String>();

	private MockLocationCheckManager(){
		addMockSoftWare("com.txy.anywhere");
		addMockSoftWare("net.anylocation");
	}
	
	private void addMockSoftWare(String pkgName){
		mMockSoftwares.put(pkgName, pkgName);
	}
	
	/**
	 * Returns true as soon as any installed package matches a listed name; if the package query
	 * throws, the error is printed and false is returned.
	 */
	public boolean hasMockSoftware(){
		boolean result = false;
		final PackageManager packageManager = XApplication.getApplication().getPackageManager();
		try {
			List<PackageInfo> pis = packageManager.getInstalledPackages(0);
			if (pis != null) {
				outter: for (PackageInfo pi : pis) {
					for(String pkgName:mMockSoftwares.values()){
						if(pi.packageName.equals(pkgName)){
							result = true;
							break outter;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 1.先从服务器获取是否关闭
	 * 2.检查手机是否开启模拟（Debug选项）
	 * 3.Android 6.0以下，固定检测模拟
	 * 
	 * @param location
	 * @return
	 */
	public boolean isMock(XLocation location){
		boolean result = false;
		if(mIsCheckMock == null){
			mIsCheckMock = SharedPreferenceDefine.getBooleanValue(mCheckMockHttpKey, true);
		}
		if(mIsCheckMock){
			if(mIsFromNet == null){
				mIsFromNet = SharedPreferenceDefine.getBooleanValue("is_from_net", false);
			}
			// Example: check enabled, flag not from the server, SDK 26 gives false even with the
			// mock setting on; on SDK 22 the setting alone decides.
			if((mIsFromNet || Build.VERSION.SDK_INT < 23) 
					&& SystemUtils.isMockGPSSettingOpen(XApplication.getApplication())){
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		if(joRet.has(mCheckMockHttpKey)){
			mIsCheckMock = JsonParseUtils.safeGetBoolean(joRet, mCheckMockHttpKey);
			mIsFromNet = true;
			SharedPreferenceDefine.setBooleanValue("is_check_mock", mIsCheckMock);
			SharedPreferenceDefine.setBooleanValue("is_from_net", true);
		}
	}

}

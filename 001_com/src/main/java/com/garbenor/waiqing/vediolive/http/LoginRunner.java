/*
 * Logs in with two posts: the first sends the company name to URLUtils.getServer and stores the
 * returned company id and app URL; the second posts the account, hashed password and device
 * details to the login path under that URL, then stores the user id and name and clears Constants.
 */
package com.garbenor.waiqing.vediolive.http;

import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;
import com.garbenor.waiqing.vediolive.vedioback.Constants;

import java.util.UUID;

import org.json.JSONObject;

/**
 * login runner
 */
public class LoginRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("com_name", VedioLiveApplication.getCompanyName());
		JSONObject json = doPost(event, URLUtils.getServer(), params);
		VedioLiveApplication.setCompanyID(json.optString("com_id"));
		// Must be set before the second post, whose URL is built from it.
		VedioLiveApplication.setAPPURL(json.optString("url"));
		
		String account = (String) event.getParamAtIndex(0);
		String pwd = (String) event.getParamAtIndex(1);
		String encryptPwd = getEncrptPwd(pwd);
		RequestParams params1 = new RequestParams();
		params1.add("account", account);
		params1.add("pwd", encryptPwd);
		params1.add("phonemodel",SystemUtils.getPhoneModel() + ",android " + Build.VERSION.RELEASE);
		params1.add("android_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		// A fresh random UUID on every login, not a device identity.
		params1.add("imsi", UUID.randomUUID().toString());
		params1.add("is_auto", "0");
		params1.add("is_root", "0");
		json = doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.Login, params1);
		
		// getString throws when uid or name is missing, ending the run before setSuccess.
		VedioLiveApplication.setUser(json.getString("uid"));
		VedioLiveApplication.setUserName(json.getString("name"));
		Constants.clearConstants();
		event.setSuccess(true);
	}
	
	public static String getEncrptPwd(String pwd){
		String encryptPwd = Encrypter.encryptByMD5(pwd);
		return encryptPwd;
	}

}

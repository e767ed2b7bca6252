package com.garbenor.waiqing.http;

import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.FunFolderDB;
import com.garbenor.waiqing.LoginParamPlugin;
import com.garbenor.waiqing.LoginResultHandlePlugin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.model.ServerInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP_Login: params user name, password, whether it is an automatic login, and optionally a map
 * of more values. Posts URLUtils.Login; on success it keeps the user, hands the reply to the
 * HttpLoginListener and LoginResultHandlePlugin managers, stores the function folders, logs the
 * user in to IM and loads the user's own card. Returns the LoginResult and the reply.
 */
public class LoginRunner extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		String user = (String)event.getParamAtIndex(0);
		String pwd = (String)event.getParamAtIndex(1);
		boolean bAuto = Boolean.TRUE.equals(event.getParamAtIndex(2));
		String encryptPwd = getEncrptPwd(pwd);
		
		RequestParams rp = new RequestParams();
		HashMap<String, String> values = event.findParam(HashMap.class);
		if(values != null){
			for(Map.Entry<String, String> e : values.entrySet()){
				rp.add(e.getKey(), e.getValue());
			}
		}
		rp.add("account", user);
		rp.add("pwd", encryptPwd);
		rp.add("phonemodel", SystemUtils.getPhoneModel() + ",android " + Build.VERSION.RELEASE);
		rp.add("android_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		rp.add("ver", SystemUtils.getVersionName(XApplication.getApplication()));
		rp.add("is_auto", bAuto ? "1" : "0");
		for(LoginParamPlugin p : XApplication.getManagers(LoginParamPlugin.class)){
			p.onAddLoginParam(rp, bAuto);
		}
		
		JSONObject jo = doPost(event, URLUtils.Login, rp);
		LoginResult result = new LoginResult(jo);
		String uid = jo.getString("uid");
		
		WQSharedPreferenceDefine.setStringValue("httpuser", user);
		SharedPreferenceDefine.setStringValue("user", uid);
		SharedPreferenceDefine.setStringValue("pwd", pwd);
		WQApplication.setLeader(result.isleader);
		
		ServerInfo si = WQApplication.requestGetServerInfo();
		if(si != null){
			IMKernel.getInstance().setIMServer(null, si.imurl, si.im_port);
		}
		IMKernel.getInstance().login(uid, encryptPwd);
		// the own card: WUtils.getSelfName and getSelfAvatar read it from the cache
		VCardProvider.getInstance().loadVCard(uid, true);
		XDB.getInstance().updateOrInsert(new FunFolderDB(result.fun_folder), true);
		
		for(HttpLoginListener l : XApplication.getManagers(HttpLoginListener.class)){
			l.onHttpLogined(event, jo);
		}
		for(LoginResultHandlePlugin p : XApplication.getManagers(LoginResultHandlePlugin.class)){
			p.onHandleLoginResult(result, bAuto);
		}
		
		event.addReturnParam(result);
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
	
	public static String getEncrptPwd(String pwd){
		return Encrypter.encryptByMD5(pwd);
	}
}

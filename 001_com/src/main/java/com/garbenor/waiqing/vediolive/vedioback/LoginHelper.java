/*
 * Logs into the IM service and then starts the AV SDK context, fetching a new signature over HTTP
 * when none is cached. httpLogin either uses the cached Identifier and Sign or pushes a GetSign
 * request whose one-shot listener goes on to imLogin. A successful imLogin starts the AV context.
 * Progress is reported through ACTION_STATE_* events and the outcome through ACTION_HttpLogin.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.http.URLUtils;

public class LoginHelper {

	public static void httpLogin(){
		Constants.initConstants();
		// Both values must be non-empty to skip the signature request; ACTION_HttpLogin with true
		// is pushed right after imLogin is called, before the IM login result arrives.
		if(!TextUtils.isEmpty(Constants.Sign)&&!TextUtils.isEmpty(Constants.Identifier)){
			imLogin(Constants.Identifier,Constants.Sign);
			AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_HttpLogin,new Object[]{true});
		}else{
			AndroidEventManager.getInstance().runEvent(VedioEvent.ACTION_STATE_LOGIN);
			VedioLiveDebugLog.write("GetSign start");
			AndroidEventManager.getInstance().pushEvent(URLUtils.GetSign);
			// The listener removes itself on its first result, so each httpLogin call handles one
			// GetSign result.
			AndroidEventManager.getInstance().addEventListener(URLUtils.GetSign,new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					AndroidEventManager.getInstance().removeEventListener(URLUtils.GetSign,this);
					if(event.isSuccess()){
						VedioLiveDebugLog.write("GetSign success");
						imLogin(Constants.Identifier, Constants.Sign);
						AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_HttpLogin,new Object[]{true});
					}else{
						VedioLiveDebugLog.write("GetSign false");
						AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_HttpLogin,new Object[]{false});
					}
				}
			});
		}
	}

	public static void imLogin(String identify,String userSig){
		AndroidEventManager.getInstance().runEvent(VedioEvent.ACTION_STATE_INIT);
		VedioLiveDebugLog.write("imLogin start");
		TIMUser user = new TIMUser();
		user.setAccountType(String.valueOf(Constants.ACCOUNT_TYPE));
		user.setAppIdAt3rd(Constants.AppIdAt3rd);
		user.setIdentifier(identify);
		TIMManager.getInstance().login((int) Constants.SDK_APPID, user, userSig, new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				VedioLiveDebugLog.write("imLogin false i:"+i+" s:"+s);
				// Codes 70004 and 70009 clear the cached values and start over with httpLogin,
				// which then has to fetch a new signature; other errors report false together with
				// the code.
				if(i == 70004||i==70009){
					Constants.clearConstants();
					httpLogin();
				}else
					AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_HttpLogin,new Object[]{false,i});
			}

			@Override
			public void onSuccess() {
				VedioLiveDebugLog.write("imLogin success");
				startAVSDK();
			}
		});
		VedioLiveDebugLog.write("imLogin ACCOUNT_TYPE:"+Constants.ACCOUNT_TYPE+" AppIdAt3rd:"+Constants.AppIdAt3rd+" identify:"+identify);
	}

	public static void imLogout(){
		VedioLiveDebugLog.write("imLogout start");
		TIMManager.getInstance().logout(new TIMCallBack(){

			@Override
			public void onError(int i, String s) {
				VedioLiveDebugLog.write("imLogout faile:"+s);
			}

			@Override
			public void onSuccess() {
				VedioLiveDebugLog.write("imLogout succss");
			}
			
		});
        // Runs without waiting for the logout callback, so the AV context is stopped while the
        // logout may still be pending.
        stopAVSDK();
	}

	/**
	 * Uses the same app id, account type, identifier and signature as the IM login.
	 */
	private static void startAVSDK(){
		AndroidEventManager.getInstance().runEvent(VedioEvent.ACTION_STATE_INIT_2);
		VedioLiveDebugLog.write("startAVSDK start");
		QavsdkControl.getInstance().setAvConfig((int) Constants.SDK_APPID, Constants.ACCOUNT_TYPE+"",
				Constants.Identifier, Constants.Sign);
		QavsdkControl.getInstance().startContext();
	}

	public static void stopAVSDK(){
		QavsdkControl.getInstance().stopContext();
	}
}

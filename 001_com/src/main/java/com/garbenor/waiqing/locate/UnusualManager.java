/*
 * Records device and app status changes as Unusual rows and gets them uploaded. The single
 * instance, created when the class loads, receives user, locate-service, shutdown and login
 * callbacks, and each callback maps to an error code passed to addUnusual. addUnusual hands every
 * record to XDB, then either pushes a logout record straight to UploadUnusualRunner or starts
 * UnusualUploadService to send the stored rows.
 */
package com.garbenor.waiqing.locate;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.BootShutdownPlugin;
import com.garbenor.waiqing.LoginResultHandlePlugin;
import com.garbenor.waiqing.model.LoginResult;

public class UnusualManager implements UserInitialListener,UserReleaseListener,LocateServiceListener,
										BootShutdownPlugin,LoginResultHandlePlugin{
	
	static final int ErrorCode_OpenSoftware = 1;
	static final int ErrorCode_ClosePhone = 2;
	static final int ErrorCode_OpenPhone = 3;
	/**飞行模式开启*/
	static final int ErrorCode_OpenFly = 4;
	/**飞行模式关闭*/
	static final int ErrorCode_CloseFly = 5;
	static final int ErrorCode_Logout = 6;
	static final int ErrorCode_Login = 7;
	static final int ErrorCode_Install = 8;
	/**权限*/
	static final int ErrorCode_Permission = 60;
	/**关闭GPS和移动网络*/
	static final int ErrorCode_CloseGPSAndNet = 62;
	/**关闭GPS和网络,并且GPS和移动网络获取不到经纬度*/
	static final int ErrorCode_CloseGPSAndNoNet = 61;
	/**开启GPS和移动网络*/
	static final int ErrorCode_OpenGPSAndNet = 64;
	/**开启GPS和网络,并且GPS和移动网络获取不到经纬度*/
	static final int ErrorCode_OpenGPSAndNoNet = 63;
	/**网络和GPS断开,*/
	static final int ErrorCode_NoNet = 65;
	/**GPS和网络都可以获取到经纬度,但是精度大于500米*/
	static final int ErrorCode_NetBad = 66;
	
	private boolean mObserverRegistered = false;
	/**
	 * new Handler() binds to the Looper of the thread that loads this class, so that thread needs
	 * one; onChange reads the setting itself, so the code recorded matches the state when it runs.
	 */
	ContentObserver	 mContentObserver = new ContentObserver(new Handler()){
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(SystemUtils.isAirplaneOn(XApplication.getApplication())){
				addUnusual(ErrorCode_OpenFly);
			}else{
				addUnusual(ErrorCode_CloseFly);
			}
		}
	};
	
	static{
		// The constructor is private, so this is the only instance; it is handed to XApplication.
		XApplication.addManager(new UnusualManager());
	}
	
	private UnusualManager(){
		AndroidEventManager.getInstance().registerEventRunner("/locus/upstatus", 
															   new UploadUnusualRunner());
	}
	
	public static void startUnusualUploadService(){
		try{
			Intent intent = new Intent(XApplication.getApplication(), UnusualUploadService.class);
			XApplication.getApplication().startService(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void stopUnusualUploadService(){
		Intent intent = new Intent(XApplication.getApplication(), UnusualUploadService.class);
		XApplication.getApplication().stopService(intent);
	}
	
	/**
	 * For OpenPhone the time is the boot moment, wall clock minus time since boot: 1,000,000 ms
	 * now with 300,000 ms elapsed gives 700,000.
	 */
	static void addUnusual(int errorCode){
		addUnusual(errorCode, 
				   errorCode == ErrorCode_OpenPhone ? 
						   		System.currentTimeMillis() - SystemClock.elapsedRealtime()
						   		:System.currentTimeMillis());
	}
	
	static void addUnusual(int errorCode,long time){
		// The id joins time and code, e.g. "700000-3", so two records with the same time and code
		// share an id.
		Unusual un = new Unusual(String.valueOf(time) + "-" + errorCode , errorCode);
		XDB.getInstance().updateOrInsert(un, true);
		// Logout pushes the record itself, because onUserRelease has already stopped the upload
		// service; the runner then sends only this record.
		if(errorCode == ErrorCode_Logout){
			AndroidEventManager.getInstance().pushEvent("/locus/upstatus", un);
		}else{
			startUnusualUploadService();
		}
	}
	
	@Override
	public void onLocateStarted(Service service) {
		// The flag keeps repeated locate starts from registering the observer twice;
		// onLocateServiceDestroyed clears it.
		if(mObserverRegistered == false){
			mObserverRegistered = true;
			XApplication.getApplication().getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON), true, mContentObserver);
		}
	}

	@Override
	public void onLocateServiceCreated(Service service) {
	}

	@Override
	public void onLocateServiceDestroyed(Service service) {
		if(mObserverRegistered){
			mObserverRegistered = false;
			XApplication.getApplication().getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}

	@Override
	public void onUserRelease(String userId) {
		UnusualManager.stopUnusualUploadService();
		UnusualManager.addUnusual(UnusualManager.ErrorCode_Logout);
	}

	@Override
	public void onUserInitial(String userId, boolean bAuto) {
		if(bAuto){
			// Taken on the calling thread, so OpenSoftware keeps the moment of initialisation even
			// if the background task runs later.
			final long time = System.currentTimeMillis();
			XApplication.runOnBackground(new Runnable() {
				@Override
				public void run() {
					addUnusual(UnusualManager.ErrorCode_OpenSoftware,time);
					addUnusual(UnusualManager.ErrorCode_OpenPhone);
				}
			});
		}
	}

	@Override
	public void onBootShutdown() {
		addUnusual(UnusualManager.ErrorCode_ClosePhone);
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean bAutoLogin) {
		if(bAutoLogin == false){
			addUnusual(UnusualManager.ErrorCode_Login);
			// The "install" preference limits Install to the first manual login while the
			// preference stays set.
			if(SharedPreferenceDefine.getBooleanValue("install", false) == false){
				SharedPreferenceDefine.setBooleanValue("install", true);
				addUnusual(UnusualManager.ErrorCode_Install);
			}
		}
	}
}

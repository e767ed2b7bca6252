/*
 * Measures how long the user stays in activities that map to a function id, and uploads those
 * spans. A resume opens or continues a FunTimeInfo. A pause schedules run one second later on the
 * main thread, which closes the span unless the resume of another tracked activity cancels it
 * first. Closed spans are written to XDB on a SaveThread. A message then goes to UploadHandler on
 * its own HandlerThread, which posts every stored span as one JSON array to /experience/funtime.
 * The spans are deleted on success; otherwise the upload is retried later. mHandler is shared
 * between threads, so the methods that touch it are synchronized.
 */
package com.garbenor.waiqing.ui.experience;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garbenor.common.NetworkManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FunTimeManager implements ActivityResumeListener,ActivityPauseListener,Runnable,
		UserReleaseListener,HttpLoginListener,NetworkManager.OnNetworkChangeListener{
	
	/**
	 * Created when the class loads, and its constructor registers the upload runner.
	 */
	private static FunTimeManager instance = new FunTimeManager();
	
	public static FunTimeManager getInstance(){
		return instance;
	}
	
	private static final int What_Upload = 1;
	
	/**
	 * The open span, or null when none is open; resume, pause and the delayed run all read or
	 * replace it.
	 */
	private FunTimeInfo mCurFunTimeInfo;
	private UploadHandler mHandler;
	
	public FunTimeManager(){
		// SimpleRunner is given the same string it is registered under, and that string is also
		// the endpoint path.
		AndroidEventManager.getInstance().registerEventRunner("/experience/funtime", 
				new SimpleRunner("/experience/funtime"));
	}
	
	@Override
	public void onUserRelease(String user) {
		releaseUploadHandler();
	}
	
	protected synchronized void releaseUploadHandler(){
		if(mHandler != null){
			// Quitting the looper ends the HandlerThread. Clearing the field lets a later
			// checkUploadHandler create a new one.
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
		String fun_id = getFunId(activity);
		if(!TextUtils.isEmpty(fun_id)){
			checkCurFunTimeInfo(fun_id);
			// Cancels the close that the previous pause scheduled, so moving between screens of
			// the same function keeps one span.
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			// A start_time of zero means the span has not started yet, so the start is set only
			// once per span.
			if(mCurFunTimeInfo.start_time == 0){
				mCurFunTimeInfo.start_time = XApplication.getFixSystemTime();
			}
		}
	}
	@Override
	public void onActivityPause(BaseActivity activity) {
		String fun_id = getFunId(activity);
		if(!TextUtils.isEmpty(fun_id)){
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			// A one-second grace period lets the next activity's resume cancel the close.
			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 1000);
		}
	}
	
	public String getFunId(BaseActivity activity){
		String funId = WUtils.getFunId(activity);
		// When WUtils gives no id, chat screens map to "42", and activities whose package last
		// name is managereport or analyze map to "41" or "40". Any other activity keeps the empty
		// result and is not tracked.
		if(TextUtils.isEmpty(funId)){
			if(activity instanceof RecentChatActivity
					|| activity instanceof ChatActivity){
				funId = "42";
			}else{
				String pkg = FunUtils.getPackageLastName(activity.getClass());
				if("managereport".equals(pkg)){
					funId = "41";
				}else if("analyze".equals(pkg)){
					funId = "40";
				}
			}
		}
		return funId;
	}
	
	@Override
	public void onHttpLogined(Event event,JSONObject joRet) {
		// Once logged in, spans left in the database from earlier are uploaded.
		checkUploadHandler();
		sendUploadMessage();
	}
	
	protected synchronized void checkUploadHandler(){
		if(mHandler == null){
			HandlerThread handleThread = new HandlerThread("fun_time");
			handleThread.start();
			mHandler = new UploadHandler(handleThread.getLooper());
		}
	}
	
	protected void checkCurFunTimeInfo(String fun_id){
		if(mCurFunTimeInfo == null){
			// The span's id is its creation time as a string.
			mCurFunTimeInfo = new FunTimeInfo(String.valueOf(XApplication.getFixSystemTime()),fun_id);
		}else{
			if(!TextUtils.equals(mCurFunTimeInfo.fun_id, fun_id)){
				// A span with no start_time is dropped instead of saved.
				if(mCurFunTimeInfo.start_time != 0){
					mCurFunTimeInfo.end_time = XApplication.getFixSystemTime();
					// The database write runs off the main thread.
					new SaveThread(mCurFunTimeInfo).start();
				}
				mCurFunTimeInfo = new FunTimeInfo(String.valueOf(XApplication.getFixSystemTime()),fun_id);
			}
		}
	}

	@Override
	public void run() {
		if(mCurFunTimeInfo != null){
			mCurFunTimeInfo.end_time = XApplication.getFixSystemTime();
			new SaveThread(mCurFunTimeInfo).start();
			// Cleared so that the next resume starts a new span.
			mCurFunTimeInfo = null;
		}
	}
	
	protected synchronized void sendUploadMessage(){
		// Does nothing before a handler exists, and the saved spans wait in the database until the
		// next save or login.
		if(mHandler != null){
			mHandler.sendMessage(mHandler.obtainMessage(What_Upload));
		}
	}
	
	private class SaveThread extends Thread{
		FunTimeInfo mSaveInfo;
		public SaveThread(FunTimeInfo info) {
			mSaveInfo = info;
		}
		@Override
		public void run() {
			XDB.getInstance().updateOrInsert(mSaveInfo, true);
			checkUploadHandler();
			sendUploadMessage();
		}
	}
	
	private class UploadHandler extends Handler{
		
		public UploadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case What_Upload:{
				List<FunTimeInfo> fis = XDB.getInstance().readAll(FunTimeInfo.class, true);
				if(fis != null && fis.size() > 0){
					JSONArray ja = new JSONArray();
					for(FunTimeInfo fi : fis){
						JSONObject jo = new JSONObject();
						try {
							jo.put("fun_id", fi.fun_id);
							// Times are sent in seconds: 65432 ms becomes 65.
							jo.put("start_time", fi.start_time / 1000);
							jo.put("end_time", fi.end_time / 1000);
							ja.put(jo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The result is checked straight away on the handler thread.
					Event e = AndroidEventManager.getInstance().runEvent("/experience/funtime", new HttpMapValueBuilder()
						.put("data", ja.toString()).build());
					if(e.isSuccess()){
						for(FunTimeInfo fi : fis){
							// Only the spans read above are deleted, so spans saved while the
							// upload runs stay for the next message.
							XDB.getInstance().delete(fi.getId(), FunTimeInfo.class, true);
						}
					}else{
						if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
							// While a network is available, the upload is retried after five
							// seconds.
							sendMessageDelayed(obtainMessage(What_Upload), 1000 * 5);
						}else{
							// Without a network, the retry waits for onNetworkAvailable.
							NetworkManager.getInstance().addNetworkListener(FunTimeManager.this);
						}
					}
				}
			}break;
			}
		}
	}

	@Override
	public void onNetworkAvailable() {
		// Unregisters first, so each registration triggers only one retry.
		NetworkManager.getInstance().removeNetworkListener(this);
		sendUploadMessage();
	}

	@Override
	public void onNetworkChanged() {
	}
	
}

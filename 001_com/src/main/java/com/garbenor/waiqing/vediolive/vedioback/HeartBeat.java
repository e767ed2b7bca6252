/*
 * Sends a heartbeat POST every two seconds while a video backup runs and stops the backup when the
 * server stops answering or the network is gone. The handler loop pushes a HeartBeat event and
 * records it in request, and onEventRunEnd resets both counters on success and counts failures
 * otherwise. Either ten unanswered requests or ten failures stop the loop and call
 * stopVideoBackWithResumeRecord. showdialog then decides whether a retry dialog appears once an
 * ACTION_AVCONTEXTSTOPED event arrives.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;
import com.garbenor.waiqing.vediolive.VedioLiveManager;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;
import com.garbenor.waiqing.vediolive.XDialog;
import com.garbenor.waiqing.vediolive.http.URLUtils;
import com.garbenor.waiqing_videolive.R;

import java.util.ArrayList;
import java.util.List;

public class HeartBeat implements EventManager.OnEventListener{

	private VedioLiveManager vlm;
	private Activity activity;

	/**
	 * Requests sent since the last success; its size counts unanswered heartbeats.
	 */
	private List<Event> request = new ArrayList<Event>();

	/**
	 * Consecutive failed heartbeats, reset by any success.
	 */
	private int noTimes = 0;

	private String vid = "";
	private boolean pause;
	/**
	 * Three states: null while running, true once a timeout stopped the backup and the retry
	 * dialog is due, and false when no network was found and a tip was shown instead. Any non-null
	 * value halts the loop.
	 */
	private Boolean showdialog;
	private XDialog currentdialog;
	private Handler heartBeatHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(showdialog==null){
				if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){					
					// With a tick every 2000 ms and no success, ten requests are pending by the
					// tick about 22 s after start, and that tick stops the backup.
					if(request.size()>=10){
						showdialog = true;
						handleNetException();
					}else if(noTimes>=10){
						showdialog = true;
						handleNetException();
					}else{
						request.add(AndroidEventManager.getInstance().pushEvent(URLUtils.HeartBeat, new Object[0]));
						heartBeatHandler.sendEmptyMessageDelayed(0, 2000);
					}
				}else{
					VedioLiveDebugLog.write("isNetworkAvailable no");
					showdialog = false;
					VedioLiveUtil.showCustomTip(activity, R.string.login_startvediobackfaile_check, null);
					handleNetException();
				}
			}
		}
	};

	public HeartBeat(VedioLiveManager vlm,Activity activity){
		this.vlm = vlm;
		this.activity = activity;

		AndroidEventManager.getInstance().registerEventRunner(URLUtils.HeartBeat, new HeartBeatRequest());
		AndroidEventManager.getInstance().addEventListener(URLUtils.HeartBeat,this);
		AndroidEventManager.getInstance().addEventListener(VedioEvent.ACTION_AVCONTEXTSTOPED,this);
	}
	/**
	 * Cancels any earlier dialog so only one is shown; the retry button restarts the backup
	 * through the manager.
	 */
	private void showDialog(){
		if(currentdialog!=null){
			currentdialog.cancel();
		}
		currentdialog = new XDialog(activity);
		currentdialog.setMessage(R.string.login_vediobackinterrupte);
		currentdialog.setNegativeButton(XApplication.getApplication().getString(R.string.video_backup_retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vlm.startVideoBack();
				currentdialog = null;
			}
		});
		currentdialog.setPositiveButton(XApplication.getApplication().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentdialog = null;
			}
		});
		currentdialog.show();
	}
	/**
	 * Resets the state and schedules the first tick two seconds out; request is cleared by stop,
	 * not here.
	 */
	public void start(String vid){
		showdialog = null;
		noTimes = 0;
		this.vid = vid;
		heartBeatHandler.sendEmptyMessageDelayed(0, 2000);
	}

	public void stop(){
		request.clear();
		heartBeatHandler.removeMessages(0);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == VedioEvent.ACTION_AVCONTEXTSTOPED){
			if(Boolean.TRUE.equals(showdialog))
				showDialog();
		}else if(event.isEventCode(URLUtils.HeartBeat)){
			// Results are ignored while no vid is set or while pause is true.
			if(!TextUtils.isEmpty(vid)&&!pause){
				if(event.isSuccess()){
					noTimes = 0;
					request.clear();
				}else{
					VedioLiveDebugLog.write("HeartBeat outtime:"+event.getFailMessage());
					noTimes++;
					// The showdialog check keeps this path and the handler from stopping the
					// backup twice.
					if(noTimes>=10&&showdialog==null){
						showdialog = true;
						handleNetException();
					}
				}
			}
		}
	}

	protected void handleNetException(){
		stop();
		vlm.stopVideoBackWithResumeRecord(true, false);
	}

	/**
	 * The constructor registered a runner and listeners on the shared event manager, so this must
	 * run once the helper is no longer used.
	 */
	public void release(){
		stop();
		AndroidEventManager.getInstance().removeEventRunner(URLUtils.HeartBeat, null);
		AndroidEventManager.getInstance().removeEventListener(URLUtils.HeartBeat,this);
		AndroidEventManager.getInstance().removeEventListener(VedioEvent.ACTION_AVCONTEXTSTOPED,this);
	}

	//for Http Request
	public class HeartBeatRequest extends XHttpRunner {

		public HeartBeatRequest(){}

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams rp = new RequestParams("id", vid);
			// is_back is "1" when the app is in the background and "0" otherwise.
			rp.put("is_back", SystemUtils.isInBackground(XApplication.getApplication()) ? "1" : "0");
			doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.HeartBeat, rp);
			event.setSuccess(true);
		}
	}
}

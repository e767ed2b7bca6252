/*
 * Runs as an unbound started service that keeps asking for "/locus/upstatus" uploads until the
 * runner reports nothing left. Each start or retry calls requestUpload, and onEventRunEnd decides
 * whether to stop, ask again, retry after a minute or wait for the network.
 */
package com.garbenor.waiqing.locate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.common.NetworkManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

public class UnusualUploadService extends Service implements EventManager.OnEventListener,Runnable,
										NetworkManager.OnNetworkChangeListener{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String[] userpwd = new String[2];
		// canLogin fills userpwd and index 0 is used as the user id; without a login the stop is
		// posted so it runs after onCreate returns.
		if(IMKernel.canLogin(userpwd)){
			IMKernel.getInstance().initialUserModule(userpwd[0]);
		}else{
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					UnusualUploadService.this.stopSelf();
				}
			});
		}
		AndroidEventManager.getInstance().addEventListener("/locus/upstatus", this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		NetworkManager.getInstance().removeNetworkListener(this);
		AndroidEventManager.getInstance().removeEventListener("/locus/upstatus", this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestUpload();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if("/locus/upstatus".equals(event.getStringCode())){
			if(event.isSuccess()){
				Boolean r = event.findReturnParam(Boolean.class);
				// True comes back only from a batch run that found no rows, so the service stops;
				// otherwise rows went out and it asks again for any added meanwhile.
				if(r != null && r){
					stopSelf();
				}else{
					requestUpload();
				}
			}else{
				// With a network up it retries after 60 × 1000 ms, one minute, through run(); with
				// none it waits for onNetworkAvailable.
				if(SystemUtils.isNetworkAvailable(this)){
					XApplication.getApplication().getMainThreadHandler().postDelayed(this, 60*1000);
				}else{
					NetworkManager.getInstance().addNetworkListener(this);
				}
			}
		}
	}

	@Override
	public void run() {
		requestUpload();
	}

	protected void requestUpload(){
		// one run at a time: two runs would read and send the same stored rows; the running one asks again when it ends
		AndroidEventManager.getInstance().pushEventCheckRunning("/locus/upstatus");
	}
	
	@Override
	public void onNetworkChanged() {
	}

	@Override
	public void onNetworkAvailable() {
		// Removed first so one wait leads to one upload.
		NetworkManager.getInstance().removeNetworkListener(this);
		requestUpload();
	}
}

package com.garbenor.waiqing.xunfang;

import android.content.Intent;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.xunfang.ui.XFLoginActivity;

/**
 * The login of the patrol module: as LoginRunner, and when the server refuses the device's
 * authorization (error 11003) the message is kept, IM restarts stop, and the login screen
 * shows it as a blocking dialog.
 */
public class XFLoginRunner extends LoginRunner{
	
	public static final int Error_Authorization = 11003;
	
	public static boolean Error_11003;
	public static String Error_11003_str;

	@Override
	public void onEventRun(Event event) throws Exception {
		try{
			super.onEventRun(event);
			Error_11003 = false;
		}catch(XHttpException e){
			if(e.getErrorId() == Error_Authorization){
				Error_11003 = true;
				Error_11003_str = e.getMessage();
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(XApplication.getApplication(), XFLoginActivity.class);
						intent.putExtra("showerror", Error_11003_str);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						XApplication.getApplication().startActivity(intent);
					}
				});
			}
			throw e;
		}
	}
}

/*
 * A dialog shown when an alarm fires. launch starts it only if the foreground app is this app or a
 * home screen. Tapping the positive button opens function "1". When the dialog is destroyed, both
 * the up and down notifications are cleared.
 */
package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;

public class AlarmDakaActivity extends DialogActivity{
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Other buttons do nothing, and DialogActivity closes the dialog.
		if(which == DialogInterface.BUTTON_POSITIVE){
			FunUtils.launchFunctionActivity(this, "1");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both notifications are cancelled whichever alarm opened the dialog, so dismissing it
		// clears any reminder that is still showing.
		DakaUtils.cancelUpDakaNotification();
		DakaUtils.cancelDownDakaNotification();
	}

	public static void launch(int aDescriptionResId){
		Context c = XApplication.getApplication();
		String top = WUtils.getTopActivityPackageName();
		// If another app is in front, nothing is started, and only the notification and sound from
		// the caller remain.
		if(XApplication.getApplication().getPackageName().equals(top) || 
			WUtils.getHomes().contains(top)){
			Intent intent = buildLaunchIntent(c, AlarmDakaActivity.class);
			intent.putExtras(buildLaunchBundle(null, 
					WUtils.getString(aDescriptionResId), 
					WUtils.getString(R.string.daka_alarm_dialog_go),
					WUtils.getString(R.string.daka_alarm_dialog_cancel)));
			c.startActivity(intent);
		}
	}
}

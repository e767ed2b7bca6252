/*
 * Handles the follow-up "down" reminder that AlarmDakaReceiver schedules. It posts a notification
 * with the second tip text, with vibration and sound subject to the IM settings, and shows the
 * alarm dialog again with the second tip. It does not schedule further alarms.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.common.voice.SoundPlayManager;
import com.garbenor.im.IMConfigManager;
import com.garbenor.waiqing.activity.main.MainActivity;

public class AlarmDakaSecondReceiver extends BroadcastReceiver{

	public AlarmDakaSecondReceiver() {
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		NotificationManager nm = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);  
        Notification n = new Notification(R.drawable.ic_launcher, 
        		aContext.getString(R.string.daka_alarm_tip2), System.currentTimeMillis());  
        // Auto-cancel removes the notification once the user taps it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
        	n.defaults = Notification.DEFAULT_VIBRATE;
        }
        Intent intent = new Intent(aContext, MainActivity.class);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        n = Notification.Builder.recoverBuilder(aContext, n).setContentTitle(aContext.getString(R.string.app_name))  
        		.setContentText(aContext.getString(R.string.daka_alarm_tip2))  
                .setContentIntent(PendingIntent.getActivity(aContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();  
        // It posts under NotifyId_Down, which replaces the first reminder's notification.
        nm.notify(DakaUtils.NotifyId_Down, n);
        if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
        	SoundPlayManager.playSound(R.raw.daka_alarm);	
        }
        
        // The dialog appears only if this app or a home screen is in front, as
        // AlarmDakaActivity.launch checks.
        AlarmDakaActivity.launch(R.string.daka_alarm_dialog_tip2);
	}

}

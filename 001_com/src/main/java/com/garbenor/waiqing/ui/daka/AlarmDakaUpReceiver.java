/*
 * Handles the first "up" alarm. It follows the same steps as AlarmDakaReceiver but uses
 * NotifyId_Up, re-arms through setDakaAlarmUp, and builds its tap intent with
 * SystemUtils.createSingleTaskIntent. It posts the notification, plays sound if enabled, schedules
 * the next up alarm from "next_times", shows the dialog, and sets a follow-up
 * AlarmDakaUpSecondReceiver four minutes later.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbenor.common.voice.SoundPlayManager;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONArray;

public class AlarmDakaUpReceiver extends BroadcastReceiver{

	public AlarmDakaUpReceiver() {
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
        NotificationManager nm = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);  
        Notification n = new Notification(R.drawable.ic_launcher,  
        		aContext.getString(R.string.daka_alarm_tip1), System.currentTimeMillis());
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
        	n.defaults = Notification.DEFAULT_VIBRATE;
        }
        // The single-task intent comes from a helper here, while the down receiver sets its own
        // flags.
        Intent intent = SystemUtils.createSingleTaskIntent(aContext, MainActivity.class);
        n = Notification.Builder.recoverBuilder(aContext, n).setContentTitle(aContext.getString(R.string.app_name))  
        		.setContentText(aContext.getString(R.string.daka_alarm_tip1))
                .setContentIntent(PendingIntent.getActivity(aContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();  
        // NotifyId_Up keeps this notification apart from the down one; the later up follow-up
        // replaces it.
        nm.notify(DakaUtils.NotifyId_Up, n);
        if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
        	SoundPlayManager.playSound(R.raw.daka_alarm);	
        }
        
        String next_times = aIntent.getStringExtra("next_times");
        JSONArray ja = WUtils.safeToJsonArray(next_times);
        // The parsed remaining times re-arm the up chain; the down chain is left alone.
        DakaUtils.setDakaAlarmUp(ja);
        
        AlarmDakaActivity.launch(R.string.daka_alarm_dialog_tip1);
        
        Intent i = new Intent(aContext, AlarmDakaUpSecondReceiver.class);
        AlarmManager am = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        // 4*60*1000 = 240000 ms on the elapsed clock, one minute longer than the down follow-up.
        // The same request code 0 replaces any pending up follow-up.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+4*60*1000, 
        		PendingIntent.getBroadcast(aContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
	}

}

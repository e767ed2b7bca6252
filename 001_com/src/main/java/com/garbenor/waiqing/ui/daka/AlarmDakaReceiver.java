/*
 * Handles the first "down" alarm. It posts a notification that opens MainActivity, with vibration
 * and sound only when the IM settings allow them. It then re-arms the next down alarm from the
 * "next_times" extra, shows AlarmDakaActivity, and schedules AlarmDakaSecondReceiver as a
 * follow-up three minutes later.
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
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONArray;

public class AlarmDakaReceiver extends BroadcastReceiver{

	public AlarmDakaReceiver() {
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
        NotificationManager nm = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);  
        Notification n = new Notification(R.drawable.ic_launcher,  
        		aContext.getString(R.string.daka_alarm_tip1), System.currentTimeMillis());
        // With auto-cancel set, tapping the notification removes it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
        	n.defaults = Notification.DEFAULT_VIBRATE;
        }
        Intent intent = new Intent(aContext, MainActivity.class);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // recoverBuilder copies the icon, ticker, time, flags and defaults set above into a
        // builder, which then adds the title, text and tap intent.
        n = Notification.Builder.recoverBuilder(aContext, n).setContentTitle(aContext.getString(R.string.app_name))  
        		.setContentText(aContext.getString(R.string.daka_alarm_tip1))
                .setContentIntent(PendingIntent.getActivity(aContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();  
        // NotifyId_Down is the same id that AlarmDakaSecondReceiver uses, so the follow-up
        // replaces this notification instead of adding a second one.
        nm.notify(DakaUtils.NotifyId_Down, n);
        if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
        	SoundPlayManager.playSound(R.raw.daka_alarm);	
        }
        
        // The extra holds the remaining alarm times as JSON text. It is parsed and passed on, so
        // the chain of down alarms keeps going after each firing.
        String next_times = aIntent.getStringExtra("next_times");
        JSONArray ja = WUtils.safeToJsonArray(next_times);
        DakaUtils.setDakaAlarmDown(ja);
        
        AlarmDakaActivity.launch(R.string.daka_alarm_dialog_tip1);
        
        Intent i = new Intent(aContext, AlarmDakaSecondReceiver.class);
        AlarmManager am = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        // 3*60*1000 = 180000 ms after now on the elapsed clock, which wakes the device. Because of
        // request code 0 and the same component, a later call replaces any pending follow-up.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+3*60*1000, 
        		PendingIntent.getBroadcast(aContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
	}

}

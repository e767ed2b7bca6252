/*
 * Holds the attendance status codes with their display labels, and schedules the up and down
 * reminder alarms. Each side takes a JSON array of times in seconds. The first time becomes an RTC
 * alarm on a receiver, and the remaining times travel in its next_times extra. Times already past
 * are skipped by recursing on the rest. When the earliest time passed only recently, a second
 * alarm on a separate receiver is set relative to elapsed realtime. Every alarm uses request code
 * 0 and a fixed receiver class, so each new schedule replaces the previous one and the cancel
 * methods match it.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DakaUtils {
	
	/**
	 * Serves both as the notification setting key checked by WUtils.isNotify and as the
	 * shared-preference key under which the last schedule array is stored.
	 */
	static final String PushKey_Daka_Up = "push_clockin_up";
	static final String PushKey_Daka_Down = "push_clockin_down";
	
	public final static String Status_All = "0";
    
	public final static String Status_Normal = "1";// 正常
	public final static String Status_Time_Error = "2";// 时间异常
	public final static String Status_Not_CheckIn = "3";// 未考勤
	public final static String Status_LeaveEarly = "4";// 早退
	public final static String Status_Late = "5";// 迟到
	
	static boolean isFourClockInType(String clockType){
		return "2".equals(clockType);
	}

	static boolean isLate(String status) {
		return Status_Late.equals(status);
	}

	static boolean isLeaveEarly(String status) {
		return Status_LeaveEarly.equals(status);
	}

	static boolean isTimeError(String status) {
		return Status_Time_Error.equals(status);
	}
	
	
	/**
	 * Picks a label for one status and adds the location error label when bRange is false. An
	 * unknown status gives an empty string when in range, and only the location error label when
	 * out of range. Example: status "5" with bRange false gives the late label, then 、, then the
	 * location error label.
	 */
	static String statusToShowString(String status,boolean bRange){
		return Status_Normal.equals(status) ? (bRange ? WUtils.getString(R.string.daka_normal) : WUtils.getString(R.string.daka_loc_error)) :
    		Status_Not_CheckIn.equals(status) ? WUtils.getString(R.string.daka_not_checkin) :
            isLate(status) ? (bRange ? WUtils.getString(R.string.daka_late) : WUtils.getString(R.string.daka_late) + "、" + WUtils.getString(R.string.daka_loc_error)) :
            	isLeaveEarly(status) ? (bRange ? WUtils.getString(R.string.daka_leave_early) : WUtils.getString(R.string.daka_leave_early) + "、" + WUtils.getString(R.string.daka_loc_error)) : 
            		isTimeError(status) ?(bRange ? WUtils.getString(R.string.daka_error) : WUtils.getString(R.string.time) + "、" + WUtils.getString(R.string.daka_loc_error)) : (bRange ? "" : WUtils.getString(R.string.daka_loc_error));
	}
	
	/**
	 * A list containing "1" returns only the normal label. Otherwise labels are joined with 、 in a
	 * fixed order, whatever the list order: time (merged with location when "2" and "7" both
	 * appear), then "3", "5", "4", "6", and location alone last. Example: ["7","5"] gives
	 * late、location error. A null or empty list gives an empty string.
	 */
	public static String statusToShowString(List<String> status){
		if(status == null){
			return "";
		}
		StringBuilder builder = new StringBuilder();
		if(status.contains("1")){
			return WUtils.getString(R.string.daka_normal);
		}else{
			if(status.contains("2") && status.contains("7")){
				builder.append(WUtils.getString(R.string.daka_timeloc_error));
			}
			
			if(status.contains("2") && !status.contains("7")){
				builder.append(WUtils.getString(R.string.daka_time_error));
			}
			
			if(status.contains("3")){
				if(!TextUtils.isEmpty(builder.toString())){
					builder.append("、");
				}
				builder.append(WUtils.getString(R.string.daka_neverdaka));
			}
			
			if(status.contains("5")){
				if(!TextUtils.isEmpty(builder.toString())){
					builder.append("、");
				}
				builder.append(WUtils.getString(R.string.daka_late));
			}
			
			if(status.contains("4")){
				if(!TextUtils.isEmpty(builder.toString())){
					builder.append("、");
				}
				builder.append(WUtils.getString(R.string.daka_leave_early));
			}
			
			if(status.contains("6")){
				if(!TextUtils.isEmpty(builder.toString())){
					builder.append("、");
				}
				builder.append(WUtils.getString(R.string.fun_askleave));
			}
			
			if(status.contains("7") && !status.contains("2")){
				if(!TextUtils.isEmpty(builder.toString())){
					builder.append("、");
				}
				builder.append(WUtils.getString(R.string.daka_loc_error));
			}
			
			return builder.toString();
		}
		
	}
	
	/**
	 * Does nothing unless both group and item are set. The group is identified by comparing its
	 * name with the function names for "2" and "3", and any other group is ignored.
	 */
	static void launchDataItem(Activity activity,DataGroupAdapter.PosInfo<CheckInRecordTodayAbnormalSummaryActivity.DataGroup, CheckInRecordTodayAbnormalSummaryActivity.DataItem> pi){
		if(pi.group == null || pi.item == null){
			return;
		}
		
		if(FunUtils.getFunName("2", null).equals(pi.group.name)){
			FunUtils.launchDetailActivity(activity, "2", new BundleBuilder().putString("id", pi.item.id).build());

		}else if(FunUtils.getFunName("3", null).equals(pi.group.name))
			FunUtils.launchDetailActivity(activity, "3", new BundleBuilder().putString("id", pi.item.id).build());
	}
	
	/**
	 * Both IDs are assigned once, when the class loads; the cancel methods use them to remove the
	 * up and down reminder notifications.
	 */
	final static int NotifyId_Up = Constant.generateNotificationID();
	final static int NotifyId_Down = Constant.generateNotificationID();
	
	public static void cancelAllUpDakaAlarm(){
		cancelUpDakaAlarm();
		cancelUpDakaAlarmSecond();
	}
	
    /**
     * The PendingIntent is rebuilt with the same request code 0 and receiver class used when
     * scheduling. Intent matching ignores extras, so this also cancels the alarm that carries
     * next_times.
     */
    static void cancelUpDakaAlarm(){
    	Context c = XApplication.getApplication();
    	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(PendingIntent.getBroadcast(c, 0, new Intent(c, AlarmDakaUpReceiver.class),
    			PendingIntent.FLAG_UPDATE_CURRENT));
    }
	
	/**
	 * This also removes the up notification, so cancelling the second alarm clears any reminder
	 * already shown.
	 */
	static void cancelUpDakaAlarmSecond(){
    	Context c = XApplication.getApplication();
    	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(PendingIntent.getBroadcast(c, 0, new Intent(c, AlarmDakaUpSecondReceiver.class),
    			PendingIntent.FLAG_UPDATE_CURRENT));
    	cancelUpDakaNotification();
    }
	
	static void cancelUpDakaNotification(){
    	NotificationManager nm = (NotificationManager)XApplication.getApplication()
    			.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.cancel(NotifyId_Up);
    }
	
	public static void cancelAllDownDakaAlarm(){
		cancelDownDakaAlarm();
		cancelDownDakaAlarmSecond();
	}
	
	static void cancelDownDakaAlarm(){
    	Context c = XApplication.getApplication();
    	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(PendingIntent.getBroadcast(c, 0, new Intent(c, AlarmDakaReceiver.class),
    			PendingIntent.FLAG_UPDATE_CURRENT));
    }
	
	static void cancelDownDakaAlarmSecond(){
    	Context c = XApplication.getApplication();
    	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
    	am.cancel(PendingIntent.getBroadcast(c, 0, new Intent(c, AlarmDakaSecondReceiver.class),
    			PendingIntent.FLAG_UPDATE_CURRENT));
    	cancelDownDakaNotification();
	}
	
	static void cancelDownDakaNotification(){
    	NotificationManager nm = (NotificationManager)XApplication.getApplication()
    			.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.cancel(NotifyId_Down);
    }
	
	/**
	 * Only the first alarms are cancelled here; second alarms are cancelled separately, for
	 * example by the HTTP_Daka handler. Key "1" feeds the up side and "2" the down side. If
	 * click_next_time_new is missing, getJSONObject throws before anything is cancelled, and the
	 * exception is swallowed.
	 */
	static void setDakaAlarm(JSONObject jo){
		try {
			final JSONObject joDaka = jo.getJSONObject("click_next_time_new");
			cancelUpDakaAlarm();
			cancelDownDakaAlarm();
			JSONArray ja = WUtils.safeGetJsonArray(joDaka, "1");
			setDakaAlarmUp(ja);
			ja = WUtils.safeGetJsonArray(joDaka, "2");
			setDakaAlarmDown(ja);
		} catch (Exception e) {}
	}
	
	static void setDakaAlarmUp(JSONArray ja){
		// When the up setting is off, the method returns with nothing saved or scheduled; an empty
		// array also leaves the saved schedule untouched.
		if(!WUtils.isNotify(PushKey_Daka_Up))
    		return;
		final int length = ja.length();
		if(length > 0){
			try {
				// The full array is saved so onConfigChanged can reschedule later. When the first
				// time is already past, the recursion below overwrites it with the shorter
				// remaining array.
				SharedPreferenceDefine.setStringValue(PushKey_Daka_Up, ja.toString());
				long time = ja.getLong(0);
		    	Context c = XApplication.getApplication();
		    	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		    	Intent i = new Intent(c,AlarmDakaUpReceiver.class);
		    	JSONArray jaNew = new JSONArray();
		    	for(int index = 1 ; index < length ; index++){
		    		jaNew.put(ja.get(index));
		    	}
		    	// remind 5 minutes before the clock-in time
		    	long mills = (time * 1000l) - 5*60*1000l;
		    	long curTime = XApplication.getFixSystemTime();
		    	// Once the reminder moment has passed, the remaining times are scheduled first.
		    	// Then, if fewer than 240 s have elapsed, a second alarm fires at mills + 240 s,
		    	// one minute before the time. Example: time T and now T − 200 s give curTime −
		    	// mills = 100 s and a delay of 140 s, landing at T − 60 s. Because this set runs
		    	// after the recursion, it replaces any second alarm the recursion set.
		    	if(curTime >= mills){
		    		setDakaAlarmUp(jaNew);
		    		if(curTime - mills < 240*1000){
		    			Intent data = new Intent(c, AlarmDakaUpSecondReceiver.class);
		    			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()  + 240*1000 - (curTime - mills),
	    				PendingIntent.getBroadcast(c, 0, data,PendingIntent.FLAG_UPDATE_CURRENT));
		    		}
		    	}else{
		    		// For a future reminder, the later times ride in next_times and the RTC alarm
		    		// replaces any earlier one on the same receiver.
		    		i.putExtra("next_times", jaNew.toString());
		    		am.set(AlarmManager.RTC_WAKEUP, mills,
		    			PendingIntent.getBroadcast(c, 0, i,PendingIntent.FLAG_UPDATE_CURRENT));
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	static void setDakaAlarmDown(JSONArray ja){
		setDakaAlarm(ja, PushKey_Daka_Down, AlarmDakaReceiver.class);
	}
	
	/**
	 * Follows the same flow as setDakaAlarmUp but with no early offset: the alarm fires at the
	 * time itself and the follow-up window is 180 s. The follow-up always goes to
	 * AlarmDakaSecondReceiver, whatever receiverClass is; setDakaAlarmDown is the only caller
	 * here.
	 */
	static void setDakaAlarm(JSONArray ja,String pushKey,Class<?> receiverClass){
		if(!WUtils.isNotify(pushKey))
    		return;
		final int length = ja.length();
		if(length > 0){
			try {
				SharedPreferenceDefine.setStringValue(pushKey, ja.toString());
				long time = ja.getLong(0);
		    	Context c = XApplication.getApplication();
		    	AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		    	Intent i = new Intent(c,receiverClass);
		    	JSONArray jaNew = new JSONArray();
		    	for(int index = 1 ; index < length ; index++){
		    		jaNew.put(ja.get(index));
		    	}
		    	long mills = time * 1000l;
		    	long curTime = XApplication.getFixSystemTime();
		    	if(curTime >= mills){
		    		setDakaAlarm(jaNew, pushKey, receiverClass);
		    		// Example: time T and now T + 60 s give a delay of 120 s, so the follow-up
		    		// fires at T + 180 s; at T + 180 s or later, none is set.
		    		if(curTime - mills < 180*1000){
		    			Intent data = new Intent(c, AlarmDakaSecondReceiver.class);
		    			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180*1000 - (curTime - mills),
	    				PendingIntent.getBroadcast(c, 0, data,PendingIntent.FLAG_UPDATE_CURRENT));
		    		}
		    	}else{
		    		i.putExtra("next_times", jaNew.toString());
		    		am.set(AlarmManager.RTC_WAKEUP, mills,
		    			PendingIntent.getBroadcast(c, 0, i,PendingIntent.FLAG_UPDATE_CURRENT));
		    	}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

}

/*
 * Keeps alarms as AlarmItem rows in XDB tables and schedules each one with AlarmManager as a
 * broadcast to AlarmBroadcastReceiver. Each table name maps to one handler, which receives the
 * fired Intent through handleAlarmRecieverIntent. The user callbacks walk every registered table:
 * initialisation reschedules future alarms, and release cancels all alarms. Both callbacks delete
 * alarms that are already due. Database work runs through WQApplication.runOnBackground, and
 * optional callbacks are posted back to the UI thread. A table's alarms are only rearmed if its
 * handler was registered before onUserInitial runs.
 */
package com.garbenor.waiqing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmItemManger implements UserReleaseListener,UserInitialListener{

	/**
	 * Called with the application context, the fired Intent, its time extra (0 when absent) and
	 * its id extra.
	 */
	public interface AlarmReceiverIntentHandler{
		public void onHandleAlarmReceiverIntent(Context context,Intent intent,long startTime,String id);
	}
	
	/**
	 * Created eagerly, so the constructor's XApplication.addManager call runs when the class is
	 * first loaded.
	 */
	private static AlarmItemManger instance = new AlarmItemManger();
	
	/**
	 * Guarded by its own monitor in registration and in both user callbacks; its key set decides
	 * which tables are rearmed or cleared.
	 */
	private HashMap<String, AlarmReceiverIntentHandler> mMapTableNameToAlarmHandler
		= new HashMap<String, AlarmReceiverIntentHandler>();
	
	public static AlarmItemManger getInstance(){
		return instance;
	}
	
	private AlarmItemManger(){
		XApplication.addManager(this);
	}
	
	public void registerAlarmReceiverIntentHandler(String tableName,AlarmReceiverIntentHandler handler){
		synchronized (mMapTableNameToAlarmHandler) {
			mMapTableNameToAlarmHandler.put(tableName, handler);	
		}
	}
	
	@Override
	public void onUserInitial(String user,boolean bAuto){
		// Items whose time is at or before XApplication.getFixSystemTime() are deleted and the
		// rest are scheduled again.
		WQApplication.runOnBackground(new Runnable(){
			@Override
			public void run() {
				synchronized (mMapTableNameToAlarmHandler) {
					for(String tableName : mMapTableNameToAlarmHandler.keySet()){
						List<AlarmItem> ais = XDB.getInstance().readAll(tableName, null, true);
						for(AlarmItem ai : ais){
							if(ai.mAlarmTime <= XApplication.getFixSystemTime()){
								XDB.getInstance().delete(tableName, ai.getId());
							}else{
								internalAddAlarm(tableName, ai);
							}
						}
					}	
				}
			}});
	}
	
	@Override
	public void onUserRelease(String user) {
		// Cancels the scheduled alarm of every stored item but deletes only the rows already due,
		// so future alarms stay stored for the next initialisation.
		WQApplication.runOnBackground(new Runnable(){
			@Override
			public void run() {
				AlarmManager am = (AlarmManager)XApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
				synchronized (mMapTableNameToAlarmHandler) {
					for(String tableName : mMapTableNameToAlarmHandler.keySet()){
						List<AlarmItem> ais = XDB.getInstance().readAll(tableName, null, true);
						if(ais != null){
							for(AlarmItem ai : ais){
								cancelAlarm(am,tableName, ai.getId());
								if(ai.mAlarmTime <= XApplication.getFixSystemTime()){
									XDB.getInstance().delete(tableName, ai.getId());
								}
							}
						}
					}	
				}
			}});
	}
	
	/**
	 * Finds the handler by the table_name extra set in internalAddAlarm; an intent with an empty
	 * table name or no registered handler is dropped.
	 */
	void handleAlarmRecieverIntent(Intent intent){
		String tableName = intent.getStringExtra("table_name");
		if(!TextUtils.isEmpty(tableName)){
			AlarmReceiverIntentHandler handler = mMapTableNameToAlarmHandler.get(tableName);
			if(handler != null){
				handler.onHandleAlarmReceiverIntent(XApplication.getApplication(), 
						intent, intent.getLongExtra("time", 0), intent.getStringExtra("id"));
			}
		}
	}
	
	/**
	 * Stores the item first, then schedules it, and only after both steps posts runOnUIThread,
	 * when one is given.
	 */
	public void addAlarm(final String tableName,final AlarmItem ai,final Runnable runOnUIThread){
		WQApplication.runOnBackground(new Runnable(){
			@Override
			public void run() {
				
				XDB.getInstance().updateOrInsert(tableName, ai);
				internalAddAlarm(tableName, ai);
				
				if(runOnUIThread != null){
					WQApplication.runOnUIThread(runOnUIThread);
				}
			}});
	}
	
	public void removeAlarm(final String tableName,final String id,final Runnable runOnUiThread){
		WQApplication.runOnBackground(new Runnable(){
			@Override
			public void run() {
				
				XDB.getInstance().delete(tableName, id);
				
				cancelAlarm(tableName,id);
				if(runOnUiThread != null){
					WQApplication.runOnUIThread(runOnUiThread);
				}
			}});
	}
	
	/**
	 * Handles at most the one item that readItem returns for the id pattern, deleting its row and
	 * cancelling its alarm.
	 */
	public void removeAlarmLike(final String tableName,final String like){
		WQApplication.runOnBackground(new Runnable(){
			@Override
			public void run() {
				String wherePartEnd = "id like \"" + like + "\"";
				AlarmItem ai = XDB.getInstance().readItem(tableName, wherePartEnd);
				if(ai != null){
					XDB.getInstance().delete(tableName, ai.getId());
					cancelAlarm(tableName,ai.getId());
				}
			}});
	}
	
	/**
	 * Appends % so the pattern matches any id that starts with idStartWith. Alarms are cancelled
	 * before the rows are deleted, because their ids are read from those rows.
	 */
	public void removeAllAlarmIdStartWith(final String tableName,final String idStartWith){
		WQApplication.runOnBackground(new Runnable(){
			@Override
			public void run() {
				List<AlarmItem> ais = XDB.getInstance().readAllIdLike(tableName, idStartWith + "%", true);
				for(AlarmItem ai : ais){
					cancelAlarm(tableName,ai.getId());
				}
				XDB.getInstance().deleteWhere(tableName, "id like \"" + idStartWith + "%\"", true);
			}});
	}
	
	private void cancelAlarm(String tableName,String id){
		AlarmManager am = (AlarmManager)XApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		cancelAlarm(am, tableName, id);
	}
	
	/**
	 * Rebuilds an Intent with the same component and action as internalAddAlarm; PendingIntent
	 * matching ignores extras, so this finds and cancels the scheduled alarm.
	 */
	private void cancelAlarm(AlarmManager am,String tableName,String id){
		Intent i = new Intent(XApplication.getApplication(),AlarmBroadcastReceiver.class);
		i.setAction(buildAction(tableName, id));
		am.cancel(PendingIntent.getBroadcast(XApplication.getApplication(), 0,i, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private void internalAddAlarm(String tableName,AlarmItem ai){
		Context c = WQApplication.getApplication();
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(c,AlarmBroadcastReceiver.class);
		i.setAction(buildAction(tableName, ai));
		i.putExtra("time", ai.mAlarmTime);
		i.putExtra("table_name", tableName);
		i.putExtra("id", ai.getId());
		// These extras are put after time, table_name and id, so an extra under one of those keys
		// replaces that value.
		for(Map.Entry<String, String> e : ai.mExtras.entrySet()){
			i.putExtra(e.getKey(), e.getValue());
		}
		// Every alarm uses request code 0, so the distinct action string is what keeps alarms
		// apart. FLAG_UPDATE_CURRENT makes a reschedule of the same table and id replace the
		// earlier alarm and its extras.
		am.set(AlarmManager.RTC_WAKEUP, ai.mAlarmTime, PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	private String buildAction(String tableName,AlarmItem ai){
		return buildAction(tableName,ai.getId());
	}
	
	/**
	 * For table visit and id 42, the action is visit-42.
	 */
	private String buildAction(String tableName,String id){
		return tableName + "-" + id;
	}
}

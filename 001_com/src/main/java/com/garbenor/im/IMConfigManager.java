/*
 * One process-wide instance holds these switches, and each getter reads the preferences afresh
 * through isNotify. The three message getters pass true as its default. setNotify stores the value
 * with apply, which writes to disk in the background while later reads already see it, and then
 * tells the observers. getNotifyExtras and initNotificationSoundAndVibrate build server params and
 * notification defaults from the same switches.
 */
package com.garbenor.im;

import android.app.Notification;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's notification switches (new message, sound, vibrate and the app's push keys), kept in
 * preferences ("im_config") as "1" or "0"; a switch never set counts as on. Observers hear each
 * change.
 */
public class IMConfigManager {
	
	public static interface ConfigObserver{
		public void onConfigChanged(String key,String value);
	}
	
	private static final String KEY_MessageNotify = "push_message";
	private static final String KEY_MessageSoundNotify = "push_sound";
	private static final String KEY_MessageVibrateNotify = "push_vibrate";
	
	private static IMConfigManager instance = new IMConfigManager();
	
	public static IMConfigManager getInstance(){
		return instance;
	}
	
	private final List<ConfigObserver> mObservers = new ArrayList<ConfigObserver>();
	
	private IMConfigManager(){
	}
	
	private SharedPreferences getPreferences(){
		return XApplication.getApplication().getSharedPreferences("im_config", 0);
	}
	
	/**
	 * Accepts "1" or "true" in any case; null or any other value, such as "0", gives false.
	 */
	public static boolean toBoolean(String value){
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
	
	public String getMessageNotifyKey(){
		return KEY_MessageNotify;
	}
	
	public String getMessageSoundNotifykey(){
		return KEY_MessageSoundNotify;
	}
	
	public String getMessageVibrateNotifyKey(){
		return KEY_MessageVibrateNotify;
	}
	
	public boolean isNotify(String key,boolean defValue){
		String value = getPreferences().getString(key, null);
		// Null means the key was never written, so the caller's default wins rather than false.
		return value == null ? defValue : toBoolean(value);
	}
	
	public void setNotify(String key,boolean notify){
		String value = notify ? "1" : "0";
		getPreferences().edit().putString(key, value).apply();
		List<ConfigObserver> observers;
		// Observers run on a copy taken under the lock, so one can unregister itself in its
		// callback without breaking the loop.
		synchronized (mObservers) {
			observers = new ArrayList<ConfigObserver>(mObservers);
		}
		for(ConfigObserver o : observers){
			o.onConfigChanged(key, value);
		}
	}
	
	public void registerConfigObserver(ConfigObserver observer){
		synchronized (mObservers) {
			// An observer registered twice stays in once and hears each change once.
			if(!mObservers.contains(observer)){
				mObservers.add(observer);
			}
		}
	}
	
	public void unregisterConfigObserver(ConfigObserver observer){
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}
	
	public boolean isReceiveNewMessageNotify(){
		return isNotify(KEY_MessageNotify, true);
	}
	
	public boolean isReceiveNewMessageSoundNotify(){
		return isNotify(KEY_MessageSoundNotify, true);
	}
	
	public boolean isReceiveNewMessageVibrateNotify(){
		return isNotify(KEY_MessageVibrateNotify, true);
	}
	
	/**
	 * Every switch, the three message switches included, as the server's setting params.
	 */
	public Map<String, String> getNotifyExtras(){
		Map<String, String> values = new HashMap<String, String>();
		values.put(KEY_MessageNotify, isReceiveNewMessageNotify() ? "1" : "0");
		values.put(KEY_MessageSoundNotify, isReceiveNewMessageSoundNotify() ? "1" : "0");
		values.put(KEY_MessageVibrateNotify, isReceiveNewMessageVibrateNotify() ? "1" : "0");
		// Stored entries overwrite the defaults above: push_sound never set gives "1", and set off
		// gives "0". Other keys pass through String.valueOf.
		for(Map.Entry<String, ?> e : getPreferences().getAll().entrySet()){
			values.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return values;
	}
	
	/**
	 * Sound and vibration as the switches say.
	 */
	public static void initNotificationSoundAndVibrate(Notification n){
		if(getInstance().isReceiveNewMessageSoundNotify()){
			// Bits are only added, so defaults already on the notification stay, and a switch that
			// is off clears nothing.
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		if(getInstance().isReceiveNewMessageVibrateNotify()){
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
	}
}

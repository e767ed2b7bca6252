package com.garbenor.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which conversations are muted (the server's avoid-disturb list, loaded before each login with
 * the event code the app sets, and changed by setNotify), and the status-bar notice of a new
 * message.
 */
public class MessageNotifyManager {
	
	public static final int NOTIFICATION_ID = 2;
	
	private static final String CHANNEL_ID = "im_message";
	
	private static MessageNotifyManager instance = new MessageNotifyManager();
	
	public static MessageNotifyManager getInstance(){
		return instance;
	}
	
	private final Set<String> mMutedIds = new HashSet<String>();
	
	private String mGetAvoidDisturbEventCode;
	
	private long mLastNotifyTime;
	
	private MessageNotifyManager(){
	}
	
	public void setGetAvoidDisturbEventCode(String code){
		mGetAvoidDisturbEventCode = code;
	}
	
	/**
	 * Replaces the muted conversations with the server's list (items whose ids are the muted
	 * conversations).
	 */
	public void loadAvoidDisturb(){
		if(mGetAvoidDisturbEventCode == null){
			return;
		}
		Event e = AndroidEventManager.getInstance().runEvent(mGetAvoidDisturbEventCode);
		if(e.isSuccess()){
			List<?> items = e.findReturnParam(List.class);
			if(items != null){
				synchronized (mMutedIds) {
					mMutedIds.clear();
					for(Object o : items){
						if(o instanceof IDObject){
							mMutedIds.add(((IDObject)o).getId());
						}
					}
				}
			}
		}
	}
	
	public boolean isNotify(String id){
		synchronized (mMutedIds) {
			return !mMutedIds.contains(id);
		}
	}
	
	public void setNotify(String id,boolean notify){
		synchronized (mMutedIds) {
			if(notify){
				mMutedIds.remove(id);
			}else{
				mMutedIds.add(id);
			}
		}
	}
	
	/**
	 * A received message is noticed in the status bar unless it is the local user's, its
	 * conversation is muted or new-message notices are off; sound and vibration at most every 2
	 * seconds.
	 */
	public void onReceiveMessage(XMessage xm){
		if(xm.isFromSelf() || !isNotify(xm.getOtherSideId())
				|| !IMConfigManager.getInstance().isReceiveNewMessageNotify()){
			return;
		}
		notify(xm);
	}
	
	public void notify(XMessage xm){
		Context context = XApplication.getApplication();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm == null){
			return;
		}
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= 26){
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}else{
			builder = new Notification.Builder(context);
		}
		String name = xm.isGroup() ? xm.getGroupName() : xm.getUserName();
		String text = TextUtils.isEmpty(xm.getContent()) ? "" : xm.getContent();
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
			.setContentTitle(TextUtils.isEmpty(name) ? xm.getOtherSideId() : name)
			.setContentText(text)
			.setTicker(text)
			.setAutoCancel(true)
			.setWhen(xm.getSendTime());
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if(intent != null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		Notification n = builder.build();
		long now = System.currentTimeMillis();
		if(now - mLastNotifyTime > 2000){
			IMConfigManager.initNotificationSoundAndVibrate(n);
		}
		mLastNotifyTime = now;
		nm.notify(NOTIFICATION_ID, n);
	}
}

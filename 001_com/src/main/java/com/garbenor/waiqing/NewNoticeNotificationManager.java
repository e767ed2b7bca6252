/*
 * Shows a status-bar notification when a function gains new sub-unread items and removes it when
 * they are cleared. Callers register a handler per function id through
 * registerSubUnreadChangeHandler. The handler asks its NotifyTextProvider for the text, builds a
 * notification that opens MainActivity, and posts it. All handlers share one notification id, so a
 * new notification replaces the one shown, and clearing any function cancels it.
 */
package com.garbenor.waiqing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class NewNoticeNotificationManager {

	/**
	 * Supplies the notification text for a function id; a null or empty result suppresses the
	 * notification.
	 */
	public static interface NotifyTextProvider{
		public String getNotifyText(String funId);
	}
	
	public static class SimpleResIdNotifyTextProvider implements NotifyTextProvider{

		/**
		 * String resource id; the same text is returned whatever function id is passed.
		 */
		int mNotificationTextId;
		
		public SimpleResIdNotifyTextProvider(int notificationTextId) {
			super();
			mNotificationTextId = notificationTextId;
		}

		@Override
		public String getNotifyText(String funId) {
			return WUtils.getString(mNotificationTextId);
		}
	}
	
	public static class FunNameNotifyTextProvider implements NotifyTextProvider{

		/**
		 * Fixed at construction; getNotifyText ignores its argument and names this function
		 * instead.
		 */
		private String mFunId;
		
		public FunNameNotifyTextProvider(String funId){
			mFunId = funId;
		}

		@Override
		public String getNotifyText(String funId) {
			return WUtils.getString(R.string.notify_add, FunUtils.getFunName(mFunId));
		}
	}
	
	/**
	 * Generated once when the class loads and shared by every registered handler.
	 */
	private static final int Notice_ID = Constant.generateNotificationID();
	
	private static NewNoticeNotificationManager instance = new NewNoticeNotificationManager();
	
	public static NewNoticeNotificationManager getInstance(){
		return instance;
	}
	
	private NewNoticeNotificationManager(){
		
	}
	
	public void registerSubUnreadChangeHandler(String funId,
			int notificationTextId){
		WQApplication.registerFunctionSubUnreadObserver(funId, 
				new SubUnreadChangeHandler(new SimpleResIdNotifyTextProvider(notificationTextId)));
	}
	
	public void registerSubUnreadChangeHandler(String funId,
			NotifyTextProvider provider){
		WQApplication.registerFunctionSubUnreadObserver(funId, 
				new SubUnreadChangeHandler(provider));
	}
	
	private static class SubUnreadChangeHandler implements WQApplication.FunctionSubUnreadObserver{

		NotifyTextProvider mNotifyTextProvider;
		
		public SubUnreadChangeHandler(NotifyTextProvider notifyTextProvider) {
			super();
			mNotifyTextProvider = notifyTextProvider;
		}

		@Override
		public void onSubUnreadAdded(String funId) {
			Context context = XApplication.getApplication();
			
			// A null provider makes additions silent, while clearing still cancels the
			// notification.
			if(mNotifyTextProvider != null){
				String notifyText = mNotifyTextProvider.getNotifyText(funId);
				if(!TextUtils.isEmpty(notifyText)){
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					Notification n = new Notification(R.drawable.ic_launcher, notifyText, System.currentTimeMillis());
					// Auto-cancel removes the notification once the user taps it.
					n.flags = Notification.FLAG_AUTO_CANCEL;
					IMConfigManager.initNotificationSoundAndVibrate(n);
					
					Intent i = new Intent(XApplication.getApplication(),MainActivity.class); 
					// NEW_TASK is needed because the activity is started from the application
					// context; CLEAR_TOP brings an existing MainActivity to the front instead of
					// stacking another.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 

					// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
					// function, updating it each time.
					PendingIntent pi = PendingIntent.getActivity(XApplication.getApplication(), 
							0, i,PendingIntent.FLAG_UPDATE_CURRENT);
					n.setLatestEventInfo(context, context.getString(R.string.app_name), notifyText, pi);
					
					nm.notify(Notice_ID, n);
				}
			}
		}

		@Override
		public void onSubUnreadCleared(String funId) {
			NotificationManager nm = (NotificationManager)XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the shared id even if the notification was posted for a different function.
			nm.cancel(Notice_ID);
		}
		
	}
}

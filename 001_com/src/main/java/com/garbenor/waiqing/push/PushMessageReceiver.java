/*
 * Receives callbacks from the Baidu push service. A successful bind saves the user id as the push
 * token. A message is parsed as XMPP XML with Smack: a message whose event extension has kind
 * "notice" goes to every IMNoticePushPlugin manager on a background thread, and any other message
 * that passes the user's notify settings ends in a single status-bar notification that opens
 * MainActivity. The static fields tickerflag and mLastNotifyTime carry state from one onMessage
 * call to the next.
 */
package com.garbenor.waiqing.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.extention.push.PushManager;
import com.garbenor.im.protocol.MessageEventProvider;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.io.StringReader;
import java.util.List;

import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver{
	
	public static final int NOTIFICATION_ID = 1;
	
	static{
		// Runs once when the class loads. It registers the event provider under both
		// "jabber:client" and the empty namespace, so parseMessage can build MessageEvent
		// extensions; the lookup below asks only for "jabber:client".
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new MessageEventProvider());
		ProviderManager.getInstance().addExtensionProvider("event", "", new MessageEventProvider());
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		if(errorCode == 0){
			// The user id is stored as the push token only when errorCode is 0; any other code is
			// just logged.
			PushManager.getInstance().setPushToken(userId);
		}else{
			XApplication.getLogger().info("Push Bind Fail:"+errorCode);
		}
	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		
	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {
		
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		try {
			XApplication.getLogger().info("push message:"+message);
			// If the kernel cannot log in, push work is stopped and nothing is shown.
			if(!IMKernel.canLogin()){
				com.baidu.android.pushservice.PushManager.stopWork(context);
				return;
			}
			// Default ticker text, replaced by the sender-specific text when a nick attribute is
			// present.
			String ticker = context.getString(R.string.has_push_message);
			
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(message));
			int eventType = parser.getEventType();
			// Walks the parser events until END_DOCUMENT and handles each "message" start tag it
			// meets. Any return inside the loop skips the notification.
			do 
			{
			    if (eventType == XmlPullParser.START_TAG) {
			    	if ("message".equals(parser.getName())) {
			    		org.jivesoftware.smack.packet.Message smackMsg = (org.jivesoftware.smack.packet.Message) PacketParserUtils.parseMessage(parser);
			    		MessageEvent extension = (MessageEvent) smackMsg.getExtension("event", "jabber:client");
			    		// Plain message: three gates each return without notifying: the
			    		// new-message setting is off, the sender is muted, or the body is empty.
			    		if(extension == null){
			    			if(!IMConfigManager.getInstance().isReceiveNewMessageNotify()){
				    			return;
				    		}
				    		// parseName keeps the local part of the JID, e.g. "alice@host/res"
				    		// gives "alice".
				    		String from = StringUtils.parseName(smackMsg.getFrom());
				    		if(!MessageNotifyManager.getInstance().isNotify(from)){
				    			return;
				    		}
				    		if(TextUtils.isEmpty(smackMsg.getBody())){
				    			return;
				    		}
				    		String nickName = smackMsg.attributes.getAttributeValue("nick");
				    		if(!TextUtils.isEmpty(nickName)){
				    			ticker = context.getString(R.string.statusbar_single_contact_text_notify,nickName);
				    		}
			    		}else{
			    			String kind = extension.mAttris.getAttributeValue("kind");
			    			if("notice".equals(kind)){
			    				final IMNotice notice = new IMNotice(IMKernel.removeSuffix(smackMsg.getFrom()), smackMsg.attributes.getAttributeValue("nick"),extension);
			    				XApplication.runOnBackground(new Runnable() {
			    					
			    					@Override
			    					public void run() {
			    						for(IMNoticePushPlugin loop:XApplication.getManagers(IMNoticePushPlugin.class)){
					    					loop.onHandlePushIMNotice(notice);
					    				}
			    					}
			    				});
			    				
			    				// A notice is handled only by the plugins and never produces a
			    				// status-bar notification.
			    				return;
			    			}
			    		}
			    	}
			    }
			    eventType = parser.next();
			}
			while (eventType != XmlPullParser.END_DOCUMENT);
			
			// skipText copies the ticker before the space toggle below, so the content text never
			// carries the extra space.
			StringBuffer skipText = new StringBuffer();
			skipText.append(ticker);
			if(skipText.length() > 0){
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.ic_launcher;
				// Every second notification gets a trailing space, so the tickers of consecutive
				// notifications differ.
				if(tickerflag){
					ticker = ticker + " ";
				}
	    		Notification notification = new Notification(icon, ticker, System.currentTimeMillis());
	    		tickerflag = !tickerflag;
	    		notification.flags = Notification.FLAG_AUTO_CANCEL;
	    		long crtime = System.currentTimeMillis();
	    		boolean bSound = false;
	    		// Sound and vibration are added only when more than 2000 ms have passed since the
	    		// last notification. mLastNotifyTime is updated on every call, so with messages at
	    		// 0, 1500 and 3000 ms only the first one sounds.
	    		if((crtime - mLastNotifyTime) > 2000){
	    			bSound = true;
	    		}
	    		mLastNotifyTime = crtime;
				if(bSound){
	    			if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
	        			notification.defaults |= Notification.DEFAULT_SOUND;
	        		}
	        		if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
	        			notification.defaults |= Notification.DEFAULT_VIBRATE;
	        		}
	    		}
	    		Intent intent = new Intent(XApplication.getApplication(), MainActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
	    		// notification.
	    		PendingIntent pintent = PendingIntent.getActivity(XApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		notification.setLatestEventInfo(context, context.getString(R.string.app_name), skipText.toString(), pintent);
	    		// The fixed id replaces any earlier notification, so at most one is shown.
	    		nm.notify(NOTIFICATION_ID, notification);
	    	}
		} catch (Exception e) {
            // Parse errors and every other exception are printed and swallowed.
            e.printStackTrace();
        }
	}

	@Override
	public void onNotificationArrived(Context arg0, String arg1, String arg2,
			String arg3) {
		
	}

	@Override
	public void onNotificationClicked(Context arg0, String arg1, String arg2,
			String arg3) {
		
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		
	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {
		
	}

	/**
	 * Static, so the value is shared by all receiver instances in the process.
	 */
	private static boolean tickerflag = false;
	private static long mLastNotifyTime = 0;
}

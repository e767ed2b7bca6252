package com.garbenor.im.recentchat;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * What a message makes of its recent chat: the conversation id (null keeps it out), name, text
 * and whether it counts as unread. Messages under a constant id (bulletin, fence warnings ...)
 * are noticed in the status bar when the id's MessageNotifyProvider says so.
 */
public class XMessageRecentChatProvider {
	
	public static interface MessageNotifyProvider{
		public boolean isNotify(XMessage xm);
	}
	
	private static final Map<String, MessageNotifyProvider> sNotifyProviders = new HashMap<String, MessageNotifyProvider>();
	
	public static void registerMessageNotifyProvider(String id,MessageNotifyProvider provider){
		synchronized (sNotifyProviders) {
			sNotifyProviders.put(id, provider);
		}
	}
	
	public static MessageNotifyProvider getMessageNotifyProvider(String id){
		synchronized (sNotifyProviders) {
			return sNotifyProviders.get(id);
		}
	}
	
	/**
	 * The conversation of the message, or null to keep it out of the recent chats.
	 */
	public String getId(Object obj){
		return ((XMessage)obj).getOtherSideId();
	}
	
	public String getName(XMessage xm){
		return xm.getOtherSideName();
	}
	
	public int getActivityType(XMessage xm){
		return xm.getFromType();
	}
	
	/**
	 * The message type's ContentProvider text, else the message's own text.
	 */
	public String getContent(XMessage xm){
		MessagePlugin.PluginConfig config = MessagePlugin.getPluginConfig(xm.getType());
		ContentProvider cp = config == null ? null : config.createRecentChatContentProvider();
		Context context = XApplication.getApplication();
		String content = cp == null ? null : cp.getContent(context, xm);
		if(content == null){
			content = xm.getContent();
		}
		if(xm.isGroup() && !xm.isFromSelf() && !TextUtils.isEmpty(xm.getUserName()) && content != null){
			content = xm.getUserName() + ":" + content;
		}
		return content;
	}
	
	public boolean isUnread(XMessage xm){
		return !xm.isFromSelf() && !xm.isReaded();
	}
	
	/**
	 * Status-bar notice of a constant id's message when its provider allows it.
	 */
	public void onHandled(String id,XMessage xm){
		MessageNotifyProvider p = getMessageNotifyProvider(id);
		if(p != null && isUnread(xm) && p.isNotify(xm)){
			MessageNotifyManager.getInstance().notify(xm);
		}
	}
}

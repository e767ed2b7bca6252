package com.garbenor.im.ui;

import android.app.Activity;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.ForwardActivity;
import com.garbenor.im.ui.simpleimpl.GroupChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app sets for the IM screens: how messages are made, the send plugins every chat
 * offers, and the activities that show a single chat, a group chat, an org group chat, a
 * location message, the forwarding choice and a single chat's settings.
 */
public class IMGlobalSetting {
	
	public static interface XMessageFactory{
		public XMessage createXMessage(String id,int type);
	}
	
	public static XMessageFactory msgFactory = new XMessageFactory() {
		@Override
		public XMessage createXMessage(String id, int type) {
			return new XMessage(id, type);
		}
	};
	
	public static final List<SendPlugin> publicSendPlugins = new ArrayList<SendPlugin>();
	
	public static Class<? extends Activity> singleChatActivityClass = BaseChatActivity.class;
	
	public static Class<? extends Activity> groupChatActivityClass = GroupChatActivity.class;
	
	public static Class<? extends Activity> discussionChatActivityClass = BaseChatActivity.class;
	
	/**
	 * Shows a location message: extras id and name (the sender), lat and lng; none by default.
	 */
	public static Class<? extends Activity> locationMessageActivityClass;
	
	public static Class<? extends Activity> forwardActivityClass = ForwardActivity.class;
	
	/**
	 * The settings of a single chat, opened from the chat's title (extras id and name); none by
	 * default.
	 */
	public static Class<? extends Activity> singleChatInfoActivityClass;
}

/*
 * Base configuration for function-linked message types. One object serves as the chat-activity
 * plugin, recent-chat content provider, message opener and view-provider plugin.
 * createChatActivityPlugin registers it as the opener for its message type on that activity.
 * Recent-chat text is the function name in brackets followed by a suffix that subclasses supply,
 * empty by default.
 */
package com.garbenor.waiqing.im.ui;

import android.app.Activity;
import android.content.Context;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;

public abstract class FunMessagePluginConfig extends MessagePlugin.PluginConfig implements 
	ContentProvider,
	ChatActivity.MessageOpener,
	ChatActivity.AddMessageViewProviderPlugin{

	protected String mFunId;
	
	public FunMessagePluginConfig(int msgType,String funId) {
		super(msgType);
		mFunId = funId;
	}
	
	@Override
	public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity) {
		activity.registerMessageOpener(mMessageType, this);
		return this;
	}



	@Override
	public ContentProvider createRecentChatContentProvider() {
		return this;
	}
	
	public void launchDetailActivity(Activity activity,String id){
		FunUtils.launchDetailActivity(activity, mFunId, id);
	}

	@Override
	public String getContent(Context context, XMessage xm) {
		return "[" + getContentPrefix() + "]" + getContentSuffix(xm);
	}
	
	public String getContentPrefix(){
		return FunUtils.getFunName(mFunId, null);
	}
	
	public String getContentSuffix(XMessage xm){
		return "";
	}
	
	public String getSimpleContentSuffix(XMessage xm){
		MessageApplyItem ap = WQMessageUtils.getMessageApplyItem(xm);
		// Example: type "Annual" and info "3 days" give "Annual,3 days"; a message with no item
		// gives an empty string.
		return ap != null ? ap.mTypeContent + "," + ap.mApplyInfo : "";
	}
}

/*
 * Decides whether a message raises a notification from one per-key setting, ignoring the message
 * itself and passing true as the default.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.IMConfigManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;

public class SimpleMessageNotifyProvider implements XMessageRecentChatProvider.MessageNotifyProvider{
	
	private String mPushKey;

	public SimpleMessageNotifyProvider(String pushKey) {
		super();
		mPushKey = pushKey;
	}

	@Override
	public boolean isNotify(XMessage xm) {
		return IMConfigManager.getInstance().isNotify(mPushKey,true);
	}
}

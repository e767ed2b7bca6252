/*
 * Returns null as the recent-chat id for messages from user "support" with from type 1, which
 * keeps them apart from other chats. An unread incoming one also saves the "feedback_msg" tip and
 * raises Notify_Feedback. All other messages use the base id.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.WQEventCode;

public class WQMessageRecentChatProvider extends XMessageRecentChatProvider{

	@Override
	public String getId(Object obj) {
		XMessage xm = (XMessage) obj;
		if(xm.getFromType() == 1
				&& "support".equals(xm.getUserId())){
			if(xm.isFromSelf() == false && xm.isReaded() == false){
				TipItem.save("feedback_msg");
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_Feedback);
			}
			return null;
		}
		return super.getId(obj);
	}
	

}

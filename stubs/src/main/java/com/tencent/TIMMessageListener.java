/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
	/**
	 * @return true when the message is consumed and later listeners are not called
	 */
	boolean onNewMessages(List<TIMMessage> msgs);
}

/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
	/**
	 * Largest message body in bytes; a longer one fails with code 85.
	 */
	static final int MAX_MESSAGE_SIZE = 8 * 1024;

	private final TIMConversationType type;
	private final String peer;
	final List<TIMMessage> messages = new ArrayList<TIMMessage>();
	TIMMessage lastRead;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public String getPeer() {
		return peer;
	}

	/**
	 * Sends msg from the logged-in user. A group message reaches the message listeners of every
	 * member but the sender.
	 */
	public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
		final TIMManager manager = TIMManager.getInstance();
		String self = manager.getLoginUser();
		if (self.length() == 0) {
			manager.postError(cb, 6014, "not logged in");
			return;
		}
		if (msg.size() > MAX_MESSAGE_SIZE) {
			manager.postError(cb, 85, "message too long");
			return;
		}
		if (type == TIMConversationType.Group) {
			List<String> members = TIMGroupManager.getInstance().getMembers(peer);
			if (members == null) {
				manager.postError(cb, 6011, "group not found");
				return;
			}
			if (!members.contains(self)) {
				manager.postError(cb, 10007, "not a member of the group");
				return;
			}
		}
		msg.sender = self;
		msg.conversation = this;
		messages.add(msg);
		manager.post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onSuccess(msg);
				}
				manager.deliver(msg);
			}
		});
	}

	public boolean setReadMessage(TIMMessage msg) {
		lastRead = msg;
		return true;
	}
}

/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
	private final List<TIMElem> elems = new ArrayList<TIMElem>();
	String sender = "";
	TIMConversation conversation;

	public int addElement(TIMElem elem) {
		elems.add(elem);
		return 0;
	}

	public int getElementCount() {
		return elems.size();
	}

	public TIMElem getElement(int i) {
		return i >= 0 && i < elems.size() ? elems.get(i) : null;
	}

	public String getSender() {
		return sender;
	}

	/**
	 * Sent by the user now logged in.
	 */
	public boolean isSelf() {
		return sender.equals(TIMManager.getInstance().getLoginUser());
	}

	/**
	 * Profiles are not kept here, so the sender's id stands for the sender.
	 */
	public TIMUserProfile getSenderProfile() {
		return null;
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	int size() {
		int n = 0;
		for (TIMElem e : elems) {
			if (e instanceof TIMCustomElem) {
				n += ((TIMCustomElem) e).getData().length;
			} else if (e instanceof TIMTextElem) {
				n += ((TIMTextElem) e).getText().length() * 3;
			}
		}
		return n;
	}
}

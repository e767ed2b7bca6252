package com.garbenor.im.recentchat;

import com.garbenor.core.IDObject;

import java.io.Serializable;

/**
 * One row of the recent chats: a conversation (user, group chat, org group or a constant id such
 * as the bulletin) with its name, last text and time, unread count and an extra object (the
 * remark).
 */
public class RecentChat extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	private String mName;
	private String mContent;
	private long mTime;
	/** 1 single chat, 2 group chat, 3 org group. */
	private int mActivityType;
	private int mUnreadMessageCount;
	private Serializable mExtraObj;
	private transient boolean mExtraObjChanged;

	public RecentChat(String id) {
		super(id);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public int getActivityType() {
		return mActivityType;
	}

	public void setActivityType(int activityType) {
		mActivityType = activityType;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		mUnreadMessageCount = count;
	}

	public Object getExtraObj() {
		return mExtraObj;
	}

	/**
	 * Marks the extra object changed, so that it is written with the next save.
	 */
	public void setExtraObj(Object extraObj) {
		mExtraObj = (Serializable)extraObj;
		mExtraObjChanged = true;
	}

	public boolean isExtraObjChanged() {
		return mExtraObjChanged;
	}

	public void setExtraObjChanged(boolean changed) {
		mExtraObjChanged = changed;
	}
}

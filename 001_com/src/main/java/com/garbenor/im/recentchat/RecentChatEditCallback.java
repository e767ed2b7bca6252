package com.garbenor.im.recentchat;

/**
 * Changes a recent chat; returning true saves the change.
 */
public interface RecentChatEditCallback {
	
	public boolean onEditRecentChat(RecentChat rc);
}

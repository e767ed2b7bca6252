package com.garbenor.im.recentchat;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that opens some recent chats its own way (constant ids); true when it opened this
 * one.
 */
public interface RecentChatLaunchPlugin extends AppBaseListener{
	
	public boolean onLaunchRecentChat(BaseActivity activity,RecentChat rc);
}

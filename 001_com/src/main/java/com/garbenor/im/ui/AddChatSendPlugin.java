package com.garbenor.im.ui;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds a send plugin to each chat screen.
 */
public interface AddChatSendPlugin extends AppBaseListener{
	
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity);
}

package com.garbenor.im.ui;

/**
 * The chat with one user (from type 1); subclasses chat with groups.
 */
public class BaseChatActivity extends ChatActivity{

	@Override
	protected int getFromType() {
		return getIntent().getIntExtra("fromtype", 1);
	}
}

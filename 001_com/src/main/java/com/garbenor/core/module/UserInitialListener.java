package com.garbenor.core.module;

/**
 * Told when a user has logged in and the application is set up for that user.
 */
public interface UserInitialListener extends AppBaseListener {
	public void onUserInitial(String user,boolean bAutoLogin);
}

package com.garbenor.core.module;

/**
 * Told when the user logs out.
 */
public interface UserReleaseListener extends AppBaseListener {
	public void onUserRelease(String user);
}

/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

public class TIMUser {
	String accountType;
	String appIdAt3rd;
	String identifier;

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setAppIdAt3rd(String appIdAt3rd) {
		this.appIdAt3rd = appIdAt3rd;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}

package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

/**
 * The user info row of a multi-level organisation screen.
 */
public class UserInfoMultLevelHandler{
	
	/**
	 * Told when the user info row is shown or hidden.
	 */
	public interface UserInfoLevelVisiblePlugin extends ActivityBasePlugin{
		public void onUserInfoLevelVisibleChange(boolean bVisible);
	}
}

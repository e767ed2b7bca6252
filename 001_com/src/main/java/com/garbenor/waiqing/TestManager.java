package com.garbenor.waiqing;

import com.garbenor.im.IMLoginInfo;

/**
 * Test settings of the app. It holds no IM login of its own in this build, so the IM system
 * logs in with the user's own login.
 */
public class TestManager {
	
	private static TestManager instance = new TestManager();
	
	public static TestManager getInstance(){
		return instance;
	}
	
	private TestManager(){
	}
	
	public IMLoginInfo getTestIMLoginInfo(){
		return null;
	}
}

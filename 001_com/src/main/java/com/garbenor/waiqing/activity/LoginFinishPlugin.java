package com.garbenor.waiqing.activity;

import android.content.Intent;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MainActivity;

/**
 * On a login screen: when the login succeeds, opens the main screen and closes the login screen.
 * A failed login is shown by the screen itself (the server's message).
 */
public class LoginFinishPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin{

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode(WQEventCode.HTTP_Login) && event.isSuccess()){
			Intent intent = new Intent(mActivity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(MainActivity.Extra_Logined, true);
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}
}

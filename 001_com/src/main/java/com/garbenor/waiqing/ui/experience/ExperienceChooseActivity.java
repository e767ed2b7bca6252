/*
 * A web view screen for choosing a trial mode. It loads its page through the "/fun/expenter" url
 * event and hides the back button, putting an exit button in its place. Exiting asks first and
 * then goes to the login screen. Links on the page either start a login with the chosen practice
 * type, using the account and password from the intent, or open in ExperienceWebActivity.
 */
package com.garbenor.waiqing.ui.experience;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.LoginFinishPlugin;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class ExperienceChooseActivity extends WebViewActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put into the intent before super.onCreate, so it is already there while the base class
		// is created.
		getIntent().putExtra("title", getString(R.string.experience_center));
		super.onCreate(savedInstanceState);
		registerPlugin(new LoginFinishPlugin());

		pushEvent(WQEventCode.Http_GetWebViewUrl, "/fun/expenter");
		if(getButtonBack() != null){
			getButtonBack().setVisibility(View.GONE);
		}
		View v = WUtils.addTextButtonInTitleLeft(mRelativeLayoutTitle, R.string.experience_exit);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The back key and the exit button both end up here. Only the positive button leaves: it
		// opens the login screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
		showYesNoDialog(R.string.experience_exit_dialog_msg, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					Intent intent = new Intent(ExperienceChooseActivity.this,WQApplication.getLoginClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}});
	}
	
	@Override
	public View addTextButtonInTitleRight(int resId) {

		return null;
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		if(url.startsWith("xbwq://navigate.native.practice")){
			String account = getIntent().getStringExtra("account");
			String pwd = getIntent().getStringExtra("pwd");
			// the practice type follows the prefix and its separator
			String type = url.substring("xbwq://navigate.native.practice".length()+1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ext_type", type);
			// ExperienceManager.onAddLoginParam reads an "ext_type" url param on non-auto logins
			// and stores it as the trial type.
			pushEvent(WQEventCode.HTTP_Login, account,pwd,false,map);
		}else{
			SystemUtils.launchActivity(this, ExperienceWebActivity.class, WebViewActivity.buildLaunchBundle(url,false));
		}
		// Returns true after every url, handled either way above.
		return true;
	}
}

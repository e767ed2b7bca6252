package com.garbenor.im.ui;

import android.os.Bundle;
import android.view.View;

import com.garbenor.im.XMessage;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * The chat with one user (from type 1); subclasses chat with groups. A single chat's title opens
 * its settings when the app names them (IMGlobalSetting.singleChatInfoActivityClass).
 */
public class BaseChatActivity extends ChatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(hasChatInfo()){
			addImageButtonInTitleRight(R.drawable.nav_btn_more);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(hasChatInfo()){
			SystemUtils.launchIDAndNameActivity(this, IMGlobalSetting.singleChatInfoActivityClass, mId, mName);
		}
	}

	private boolean hasChatInfo(){
		return getFromType() == XMessage.FROMTYPE_SINGLE && IMGlobalSetting.singleChatInfoActivityClass != null;
	}

	@Override
	protected int getFromType() {
		return getIntent().getIntExtra("fromtype", 1);
	}
}

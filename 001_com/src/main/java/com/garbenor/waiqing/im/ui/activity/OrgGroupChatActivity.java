/*
 * Opens a group chat of from-type 3 with a more button on the right of the title bar, which
 * launches the info screen with the chat's id and name. When no name was passed in, it is looked
 * up from the roster contact, and the button is hidden if no contact exists. Each
 * IM_OrgGroupChanged event re-checks the contact and shows or hides the button.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing_core.R;

public class OrgGroupChatActivity extends BaseChatActivity {

	private View mViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button is created before the name check so that it can be hidden when the contact
		// lookup fails.
		mViewTitleRight = addImageButtonInTitleRight(R.drawable.nav_btn_more);
		// The roster is queried only when no name arrived, and the title is updated only if a
		// contact is found.
		if(TextUtils.isEmpty(mName)){
			IMContact group = RosterServicePlugin.getInterface().getContact(mId);
			if(group != null){
			    mName = group.getName();
			    mTextViewTitle.setText(mName);
			}else{
				mViewTitleRight.setVisibility(View.GONE);
			}
		}
		// Subscribes to IM_OrgGroupChanged so the visibility check in onEventRunEnd runs when the
		// group changes.
		addAndManageEventListener(WQEventCode.IM_OrgGroupChanged);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_chat;
	}

	@Override
	protected int getFromType() {
		return 3;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDAndNameActivity(this, OrgGroupChatInfoActivity.class, mId, mName);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only the button's visibility follows the contact's presence here; mName and the title
		// are left unchanged.
		if(event.getEventCode() == WQEventCode.IM_OrgGroupChanged){
			IMContact group = RosterServicePlugin.getInterface().getContact(mId);
			if(group == null){
				mViewTitleRight.setVisibility(View.GONE);
			}else{
				mViewTitleRight.setVisibility(View.VISIBLE);
			}
		}
	}

	
}

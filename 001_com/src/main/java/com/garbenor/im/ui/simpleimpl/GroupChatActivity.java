/*
 * Group chat screen whose title shows the group's roster name, refreshed whenever the group list
 * changes.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.BaseChatActivity;

/**
 * The chat of a group chat (from type 2); its title follows the group's name in the roster.
 */
public class GroupChatActivity extends BaseChatActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateTitle();
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
	}
	
	private void updateTitle(){
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		// An unknown group or an empty name keeps the current mName.
		if(group != null && !TextUtils.isEmpty(group.getName())){
			mName = group.getName();
		}
		// With no title view or no name, the title is left as it is.
		if(mTextViewTitle != null && mName != null){
			mTextViewTitle.setText(mName);
		}
	}

	@Override
	protected int getFromType() {
		// Messages of this screen carry the group from type.
		return XMessage.FROMTYPE_GROUP;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Other events only reach the base handler.
		if(event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged){
			updateTitle();
		}
	}
}

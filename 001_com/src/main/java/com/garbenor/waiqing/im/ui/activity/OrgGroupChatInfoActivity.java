/*
 * Shows an organisation group chat's info screen as a sectioned list built on ChatInfoActivity.
 * onCreateAdapter looks up the contact for mId through the roster plugin. When the contact is
 * found, it adds a section holding the member entry and the group name. It then adds a
 * clear-record section and a new-message-notification section. Clicks pass to the base handler
 * first, and the member entry then opens OrgGroupMemberActivity for the same id.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

public class OrgGroupChatInfoActivity extends ChatInfoActivity{
	
	/**
	 * Holds the section adapter that onCreateAdapter builds; each call to that method replaces it
	 * with a new one.
	 */
	protected SectionAdapter mSectionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		
		InfoItemAdapter infoAdapter = new InfoItemAdapter();
		// The group's member entry and name come from the roster contact stored under the chat id;
		// this section is added only when that lookup returns a contact.
		IMContact ri = RosterServicePlugin.getInterface().getContact(mId);
		if (ri != null) {
			infoAdapter = new InfoItemAdapter();
			infoAdapter.addItem(R.string.chatinfo_look_member, getMemberCountShow(ri), true);
			infoAdapter.addItem(R.string.chatinfo_group_name, ri.getName(), false);
			mSectionAdapter.addSection(infoAdapter);
		}else {
			finish();
		}

		infoAdapter = new InfoItemAdapter();
		infoAdapter.addItem(R.string.chatinfo_clear_record);
		mSectionAdapter.addSection(infoAdapter);

		infoAdapter = new InfoItemAdapter();
		infoAdapter.addItem(buildNewMsgNotifyInfoItem());
		mSectionAdapter.addSection(infoAdapter);

		return mSectionAdapter;
	}
	
	@Override
	protected int getFromType() {
		return 3;
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		
		// Rows are matched by their string resource id, so only the row added with
		// chatinfo_look_member opens the member list.
		if (item.equalTextId(R.string.chatinfo_look_member)) {
			SystemUtils.launchIDActivity(this, OrgGroupMemberActivity.class, mId);
		}
	}
	
	private String getMemberCountShow(IMContact ri){
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

	
}

/*
 * Shows the info screen for a one-to-one chat as sections. There is a create-group header, two
 * entries that add members from the address book or from the organisation, a clear-record entry
 * and the new-message-notification setting. The two add-member entries open their picker
 * activities with this chat's id and name.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

public class SingleChatInfoActivity extends ChatInfoActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();

    	// The header is a TextAdapter section, not an InfoItemAdapter, so it sits above the
    	// add-member entries as plain text.
    	sectionAdapter.addSection(new TextAdapter(R.string.chatinfo_create_group));
    	
    	InfoItemAdapter infoAdapter = new InfoItemAdapter();
    	infoAdapter.addItem(R.string.chatinfo_add_member_from_adb);
    	infoAdapter.addItem(R.string.chatinfo_add_member_from_org);
    	sectionAdapter.addSection(infoAdapter);

    	infoAdapter = new InfoItemAdapter();
    	infoAdapter.addItem(R.string.chatinfo_clear_record);
    	sectionAdapter.addSection(infoAdapter);

    	infoAdapter = new InfoItemAdapter();
		infoAdapter.addItem(buildNewMsgNotifyInfoItem());
    	sectionAdapter.addSection(infoAdapter);

		return sectionAdapter;
	}

	@Override
	protected int getFromType() {
		return 1;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		// The base handler runs first. After it, only the two add-member rows are handled here,
		// matched by their string resource id.
		super.onInfoItemClicked(item, v);
		
		if (item.equalTextId(R.string.chatinfo_add_member_from_adb)) {
			// The first argument is null, and this chat's id and name are passed on so the picker
			// knows which conversation it starts from.
			AddGroupMemberFromAdbActivity.launch(this, null,mId, mName);
		}else if (item.equalTextId(R.string.chatinfo_add_member_from_org)) {
			AddGroupMemberFromOrgActivity.launch(this, null,mId, mName);
		}
	}
	
}

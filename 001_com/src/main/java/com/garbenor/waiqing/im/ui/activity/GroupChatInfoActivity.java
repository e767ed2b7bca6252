/*
 * Shows the settings list for one group chat. It builds sections for adding members, viewing the
 * member count, renaming, clearing history, the notification setting, and a delete-or-quit button.
 * Group-list and rename events refresh the matching rows in place through mSectionAdapter, and the
 * screen finishes if the group disappears. Taps on info rows launch the related screens. The
 * button asks for confirmation, then pushes either a delete or a quit event depending on
 * isSelfAdmin.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

public class GroupChatInfoActivity extends ChatInfoActivity implements View.OnClickListener{
	
	private SectionAdapter mSectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes to the two event codes handled in onEventRunEnd.
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
		addAndManageEventListener(RosterServicePlugin.IM_ChangeGroupChatName);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		// Kept so onEventRunEnd can update rows inside the sections built here.
		mSectionAdapter = sectionAdapter;
		
		sectionAdapter.addSection(new TextAdapter(R.string.chatinfo_add_member));
		InfoItemAdapter infoAdapter = new InfoItemAdapter();
		infoAdapter.addItem(R.string.chatinfo_add_member_from_adb);
		infoAdapter.addItem(R.string.chatinfo_add_member_from_org);
		sectionAdapter.addSection(infoAdapter);
		
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		// If the group is missing, the screen finishes, but the returned adapter still holds the
		// two add-member sections.
		if(group == null){
			finish();
		}else{
			infoAdapter = new InfoItemAdapter();
			// The trailing true is passed for both the member and name rows; onInfoItemClicked
			// handles taps on both.
			infoAdapter.addItem(R.string.chatinfo_look_member, getMemberCountShow(group.getMemberCount()),true);
			infoAdapter.addItem(R.string.chatinfo_group_name, group.getName(),true);
			sectionAdapter.addSection(infoAdapter);
			
			infoAdapter = new InfoItemAdapter();
			infoAdapter.addItem(R.string.chatinfo_clear_record);
			sectionAdapter.addSection(infoAdapter);
			
			infoAdapter = new InfoItemAdapter();
			infoAdapter.addItem(buildNewMsgNotifyInfoItem());
			sectionAdapter.addSection(infoAdapter);
			
			sectionAdapter.addSection(new BtnAdapter(group));
		}
		return sectionAdapter;
	}
	
	@Override
	protected int getFromType() {
		return 2;
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		// Rows are matched by their text resource id. Empty strings are passed as the last two
		// launch arguments.
		if(item.equalTextId(R.string.chatinfo_add_member_from_adb)){
			AddGroupMemberFromAdbActivity.launch(this, mId, "", "");
		}else if(item.equalTextId(R.string.chatinfo_add_member_from_org)){
			AddGroupMemberFromOrgActivity.launch(this, mId, "", "");
		}else if(item.equalTextId(R.string.chatinfo_look_member)){
			SystemUtils.launchIDActivity(this, WQGroupMemberActivity.class, mId);
		}else if(item.equalTextId(R.string.chatinfo_group_name)){
			// Passes the name currently shown in the row, taken from mInfo, to the edit screen.
			SystemUtils.launchIDAndNameActivity(this, EditGroupNameActivity.class, mId, String.valueOf(item.mInfo));
		}
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// On any group-list change, finishes if this group is gone and otherwise refreshes the
		// member-count row.
		if(code == RosterServicePlugin.IM_GroupChatListChanged){
			IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
			if(group == null){
				finish();
			}else{
				InfoItemAdapter.updateInfoItem(mSectionAdapter, R.string.chatinfo_look_member, getMemberCountShow(group.getMemberCount()));
			}
		}else if(code == RosterServicePlugin.IM_ChangeGroupChatName){
			// Only successful renames of this group update the name row. Parameter 0 is the group
			// id and parameter 1 is the new name.
			if(event.isSuccess()){
				String id = (String)event.getParamAtIndex(0);
				if(mId.equals(id)){
					String name = (String)event.getParamAtIndex(1);
					InfoItemAdapter.updateInfoItem(mSectionAdapter, R.string.chatinfo_group_name, name);
				}
			}
		}
	}

	/**
	 * For example, a count of 5 becomes "5" followed by the R.string.ren text.
	 */
	private String getMemberCountShow(int count){
		return count+getString(R.string.ren);
	}
	
	/**
	 * A single-row section whose one prebuilt view is returned for every position. Its label is
	 * fixed when the adapter is constructed: delete for the admin, quit otherwise.
	 */
	private class BtnAdapter extends HideableAdapter{

		View mConvertView;
		
		public BtnAdapter(final IMGroup group) {
			View v = SystemUtils.inflate(GroupChatInfoActivity.this, R.layout.adapter_user_detail_btn);
			v.findViewById(R.id.btn).setOnClickListener(GroupChatInfoActivity.this);
			TextView tv = v.findViewById(R.id.tv);
			// Clears all four compound drawables from the label.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(group.isSelfAdmin()){
				tv.setText(R.string.chatinfo_delete_group);
			}else{
				tv.setText(R.string.chatinfo_quit_group);
			}
			mConvertView = v;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.btn){
			// Looks the group up again at tap time, so a group that has since disappeared closes
			// the screen instead of opening the dialog.
			final IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
			if(group == null){
				finish();
			}else{
				showYesNoDialog(group.isSelfAdmin()?R.string.chatinfo_dialog_delete_group_msg:R.string.chatinfo_dialog_quit_group_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button acts, pushing the delete or quit event with
						// this group's id.
						if(which == DialogInterface.BUTTON_POSITIVE){
							if(group.isSelfAdmin()){
								pushEvent(RosterServicePlugin.IM_DeleteGroupChat, mId);
							}else{
								pushEvent(RosterServicePlugin.IM_QuitGroupChat, mId);
							}
						}
					}
				});
			}
		}
	}
}

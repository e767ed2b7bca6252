/*
 * Lets the user pick Adb entries either to add to an existing group chat or, when no "id" extra is
 * given, to create a new group. The selection is kept in two places that must stay in step: the
 * inherited mAdbAdapter's selected set, which drives the check icons and the OK count, and
 * mChooseItemAdapter, which feeds the horizontal strip of chosen entries. addChooseItem and
 * removeChooseItem update both places together. Entries that are already group members are
 * refused, and the entry preset through "def_id" cannot be removed. OK posts an add-member or a
 * create event, and onEventRunEnd opens the new chat once creation succeeds.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.anim.HorizontalAnimationAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;

public class AddGroupMemberFromAdbActivity extends InternalAddressBooksActivity 
	implements AdapterView.OnItemClickListener{
	
	private TextView mBtnOK;
	private BaseUserMultiLevelActivity.ChooseItemAdapter mChooseItemAdapter; 
	private String mGroupId;
	private IMGroup mIMGroup;
	private String mDefId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag goes into the intent before super.onCreate runs, so any read of "choose" during
		// base setup already finds it true.
		getIntent().putExtra("choose", true);
		super.onCreate(savedInstanceState);
		
		mGroupId = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(mGroupId)) {
			// mIMGroup stays null in create mode, so no entry is treated as an existing member.
			mIMGroup = RosterServicePlugin.getInterface().getGroup(mGroupId);
		}	
		
		WUtils.hideView(this, R.id.btnBack);
		// addChooseItem below uses mChooseItemAdapter and mBtnOK, and this call creates them, so
		// it must run first.
		onInitChooseBar();
		
		
		final String defId = getIntent().getStringExtra("def_id");
		final String defName = getIntent().getStringExtra("def_name");
		// The preset entry is selected up front and then locked through mDefId. If the preset is
		// already a group member, addChooseItem skips it, but mDefId is still set.
		if (!TextUtils.isEmpty(defId)) {
			addChooseItem(new Adb(defId, defName));
			mDefId = defId;
		}
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.adb_activity_internal_choose;
		ba.mTitleTextStringId = R.string.chatinfo_add_member;
		ba.mAddBackButton = true;
	}

	/**
	 * A null id leaves out the "id" extra, which makes the screen create a new group. def_id and
	 * def_name are always put, even when they are null.
	 */
	public static void launch(Activity activity,String id,String defId,String defName){
		Intent intent = new Intent(activity, AddGroupMemberFromAdbActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		intent.putExtra("def_id", defId);
		intent.putExtra("def_name", defName);
		activity.startActivity(intent);
	}

	protected void onInitChooseBar(){
		HListView lv = (HListView)findViewById(R.id.lvChoose);
		lv.setDivider(null);
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
		mChooseItemAdapter = new BaseUserMultiLevelActivity.ChooseItemAdapter();
		// The strip adapter is wrapped for horizontal animation, and each adapter holds the other.
		// The animator is tied to the main list from getListView(), not to lv.
		AnimatableAdapter mAnimAdapter = new HorizontalAnimationAdapter(mChooseItemAdapter);
		mChooseItemAdapter.setAnimatableAdapter(mAnimAdapter);
		mAnimAdapter.setAbsListView(getListView());
        lv.setAdapter(mAnimAdapter);
        
        mBtnOK = (TextView) findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(this); 
        
	}
	
	/**
	 * Left empty so this screen adds no extra sections above the list.
	 */
	@Override
	protected void onAddSection(SectionAdapter sectionAdapter) {
		
	}

	@Override
	protected SetBaseAdapter<Adb> onCreateSetAdapter() {
		ChooseAdbAdapter chooseAdbAdapter = new ChooseAdbAdapter();
		// Multi-select mode lets mAdbAdapter hold several selected entries at once.
		chooseAdbAdapter.setMultiSelectMode();
		return chooseAdbAdapter;
	}
	
	@Override
	protected void onAdbClicked(Adb adb) {
		// Toggles the entry based on whether mAdbAdapter currently has it selected.
		if(mAdbAdapter.isSelected(adb)){
			removeChooseItem(adb);
		}else{
			addChooseItem(adb);
		}
	}
	
	/**
	 * Tapping an entry in the top strip deselects it everywhere. The locked preset is ignored by
	 * removeChooseItem.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		final Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof Adb){
			final Adb adb = (Adb)item;
			removeChooseItem(adb);
		}
	}
	
	protected void addChooseItem(Adb adb) {
		// Existing members are skipped silently, so the count does not change. Otherwise the label
		// becomes the ok string followed by the selection size, for example "(3)" after three
		// entries are selected.
		if (mIMGroup == null || !mIMGroup.hasMember(adb.getId())) {
			mChooseItemAdapter.addItem(adb);
			mAdbAdapter.addSelectItem(adb);
			mBtnOK.setEnabled(true);
			mBtnOK.setText(getString(R.string.ok) + "(" 
					+ mAdbAdapter.getAllSelectItem().size() + ")");
		}
    }

	protected void removeChooseItem(Adb adb){
		// The preset entry cannot be removed. When no preset was given, mDefId is null, equals
		// returns false, and every entry can be removed.
		if(adb.getId().equals(mDefId)){
			return;
		}
		mChooseItemAdapter.removeItem(adb);
		mAdbAdapter.removeSelectItem(adb);
		final int select_count = mAdbAdapter.getAllSelectItem().size();
		// With zero entries selected the button is disabled, but its label is still refreshed and
		// shows "(0)".
		if(select_count <= 0){
			mBtnOK.setEnabled(false);
		}
		mBtnOK.setText(getString(R.string.ok) + "(" 
				+ select_count + ")");
	}
	
	/**
	 * The check icon is always shown: the selected or unselected image is chosen first. A group
	 * member then gets the _d image, and because that check comes last it overrides the other two.
	 */
	private class ChooseAdbAdapter extends AdbAdapter{

		@Override
		protected void updateView(final ViewHolder holder,Adb adb) {
			super.updateView(holder, adb);

			holder.mImageViewCheck.setVisibility(View.VISIBLE);
			if(isSelected(adb)){
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check);
			}
			if (mIMGroup != null && mIMGroup.hasMember(adb.getId())) {
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_d);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// The base click handling runs first, and only the OK button gets the extra handling.
		super.onClick(v);
		if (v.getId() == R.id.btnOK) {
			Collection<Adb> adbs = mAdbAdapter.getAllSelectItem();
			// In add mode only the entry ids are sent, together with the group id. In create mode
			// the whole Adb objects are sent, after an empty string.
			if (!TextUtils.isEmpty(mGroupId)) {
				Collection<String> ids = new ArrayList<String>();
				for (Adb adb : adbs) {
					ids.add(adb.getId());
				}
				pushEventSuccessFinish(
						RosterServicePlugin.IM_AddGroupChatMember, 
						R.string.toast_add_success, mGroupId,ids);
			} else {
				pushEvent(RosterServicePlugin.IM_CreateGroupChat, "",adbs);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		// On a successful create, the returned String is taken as the chat id and the first event
		// parameter as the name. Chat type 2 is opened and this screen is closed.
		if (code == RosterServicePlugin.IM_CreateGroupChat && event.isSuccess()) {
			String temp_id = event.findReturnParam(String.class);
			String group_name = (String)event.getParamAtIndex(0);
			ActivityType.launchChatActivity(this, 2, 
					temp_id, group_name);
			finish();
		}
	}
	
}

/*
 * Picks users and departments from the organisation tree, either to add them to an existing group
 * chat or, when no "id" extra is given, to create a group. Departments are passed to the base
 * click handling, while users are toggled in the choose list. Existing members are shown disabled
 * by AddContactAdapter and refused by AddGroupMemberChooseIntercepter, which also keeps the
 * "def_id" preset from being removed. OK turns the chosen items into HTTP values and posts
 * CreateGroup, whose result CreateGroupActivityEventHandler handles, or AddGroupMember with
 * group_id.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.MultiChooseUserAdapter;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class AddGroupMemberFromOrgActivity extends OrgActivity
{
	private String mGroupId;
	private IMGroup mIMGroup;//此处需要过滤掉已加入群组成员
	private String mDefId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGroupId = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(mGroupId)) {
			mIMGroup = RosterServicePlugin.getInterface().getGroup(mGroupId);
		}	
		
		// Both URL events that onOKBtnClick can push need runners. Only CreateGroup gets a result
		// handler, which opens the new chat.
		mEventManager.registerEventRunner(URLUtils.CreateGroup, new SimpleRunner(URLUtils.CreateGroup));
		mEventManager.registerEventRunner(URLUtils.AddGroupMember, new SimpleRunner(URLUtils.AddGroupMember));
		registerActivityEventHandler(URLUtils.CreateGroup, new CreateGroupActivityEventHandler());
		
		final String defId = getIntent().getStringExtra("def_id");
		final String defName = getIntent().getStringExtra("def_name");
		// The preset is added before the intercepter is registered at the end of onCreate, and
		// before mDefId is set.
		if (!TextUtils.isEmpty(defId)) {
			OrgItem orgItem = new OrgItem(defId);
			orgItem.setName(defName);
			addChooseItem(orgItem);
			mDefId = defId;
		}
		
		// From this point on, the intercepter is consulted for every add and remove.
		registerPlugin(new AddGroupMemberChooseIntercepter());
		
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = null;
		ba.mTitleTextStringId = R.string.chatinfo_add_member;
		ba.mAddBackButton = true;
	}
	
	public static void launch(Activity activity,String id,String defId,String defName){
		Intent intent = new Intent(activity, AddGroupMemberFromOrgActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		intent.putExtra("def_id", defId);
		intent.putExtra("def_name", defName);
		activity.startActivity(intent);
	}

	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new AddContactAdapter(this);
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		// A department is passed to the base class, which keeps department selection available
		// because isDepartSelectable returns true. A user is toggled directly.
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			toggleChooseItem(user);
		}
	}

	@Override
	protected void onOKBtnClick(View v) {
		final HashMap<String, String> values = new HashMap<String, String>();
		WUtils.buildUserAndDeptHttpValues(getChooseItems(), values);
		// An empty group id means create mode. Add mode also sends "group_id" alongside the user
		// and department values.
		if (TextUtils.isEmpty(mGroupId)) {
			pushEvent(URLUtils.CreateGroup, values);
		} else {
			values.put("group_id", mGroupId);
			pushEventSuccessFinish(URLUtils.AddGroupMember,R.string.toast_add_success,values);
		}
	}
	
	private class AddContactAdapter extends MultiChooseUserAdapter {
		
		public AddContactAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
		}
		
		@Override
		public boolean isDisable(BaseUser bu) {
			return mIMGroup != null && mIMGroup.hasMember(bu.getId());
		}
	}	
	
	private class AddGroupMemberChooseIntercepter implements ChooseActivityPlugin.ChooseIntercepterPlugin<BaseUser>{

		@Override
		public boolean onInterceptAddItem(BaseUser item,boolean is_check_choose) {
			return mIMGroup != null && mIMGroup.hasMember(item.getId());
		}

		@Override
		public boolean onInterceptRemoveItem(BaseUser item) {
			// Returns true only for the preset item. When mDefId is null, equals is always false.
			return item.getId().equals(mDefId);
		}
		
	}
	
}

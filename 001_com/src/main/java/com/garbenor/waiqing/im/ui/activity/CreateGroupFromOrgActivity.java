/*
 * The organisation page of CreateGroupTabActivity. It reuses the parent's ChooseActivityPlugin, so
 * both tabs work on one selection, and takes the multi-choose and department-select flags from
 * that plugin. The choose bar is hidden, and the local user is shown disabled so they cannot be
 * picked.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.MultiChooseUserAdapter;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing_core.R;

public class CreateGroupFromOrgActivity extends OrgActivity{
	ChooseActivityPlugin<BaseUser> mChoosePlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate, so isMultiChoose, isDepartSelectable and
		// onCreateChooseActivityPlugin already have the plugin if the base calls them during
		// setup.
		mChoosePlugin = ((CreateGroupTabActivity)getParent()).mChoosePlugin;
		super.onCreate(savedInstanceState);
		findViewById(R.id.viewChoose).setVisibility(View.GONE);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.launch_groupchat;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new InternalAdapter(this);
	}

	@Override
	public boolean isMultiChoose() {
		return mChoosePlugin.isMultiChoose();
	}

	@Override
	public boolean isDepartSelectable() {
		return mChoosePlugin.isDeptSelect();
	}
	
	@Override
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin() {
		// Hands the base the parent's plugin instead of creating a new one, which keeps the
		// selection shared across the two tabs.
		return mChoosePlugin;
	}
	
	private static class InternalAdapter extends MultiChooseUserAdapter{

		public InternalAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
		}

		@Override
		public boolean isDisable(BaseUser bu) {
			// Only the signed-in local user is disabled.
			return IMKernel.isLocalUser(bu.getId());
		}
		
	}
}

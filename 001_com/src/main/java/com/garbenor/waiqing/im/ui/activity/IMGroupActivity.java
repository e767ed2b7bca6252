/*
 * Shows the user's groups in a list whose pull-to-refresh is disabled; its title button opens
 * group creation. Sections come from IMGroupActivityPlugin's adapters, and a single empty checker
 * is built over all of them for the no-result text. Two row adapters, one for IMGroup and one for
 * IMContact, are defined here with an onUpdateView hook, so subclasses such as the forward picker
 * can add check marks.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemLongClickPluginListener;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class IMGroupActivity extends PullToRefreshActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		setNoResultTextId(R.string.no_group);
		addImageButtonInTitleRight(R.drawable.nav_btn_addchat);
		// Long presses on list items are handled by an OnItemLongClickPluginListener bound to this
		// activity.
		mPullToRefreshPlugin.setOnItemLongClickListener(new OnItemLongClickPluginListener(this));
	};
	
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.groups;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		IMGroupActivityPlugin plugin = new IMGroupActivityPlugin();
		// The first adapter creates the checker and each later one is added to it. If the plugin
		// returns no adapters, no checker is set.
		SimpleAdapterEmptyChecker emptyChecker = null;
		for(SetBaseAdapter<?> a:plugin.getAdapters()){
			sectionAdapter.addSection(a);
			if(emptyChecker == null){
				emptyChecker = new SimpleAdapterEmptyChecker(a);
			}else{
				emptyChecker.addCheckAdapter(a);
			}
		}		
		if(emptyChecker != null){
			mPullToRefreshPlugin.setAdapterEmptyChecker(emptyChecker);
		}
		// Registered only after its adapters have been added as sections.
		registerPlugin(plugin);
		return sectionAdapter;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchActivity(this, CreateGroupTabActivity.class);
	}
	
	/**
	 * Inflates the shared row layout and hides the check icon once, at inflation. Binding is left
	 * to onUpdateView, which subclasses override.
	 */
	static class GroupAdapter extends SetBaseAdapter<IMGroup>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
				convertView.findViewById(R.id.ivCheck).setVisibility(View.GONE);
			}
			IMGroup group = (IMGroup)getItem(position);
			onUpdateView(convertView, group);
			return convertView;
		}
		
		protected void onUpdateView(View convertView,IMGroup group){
			ImageView iv = convertView.findViewById(R.id.ivAvatar);
			TextView tv = convertView.findViewById(R.id.tvName);
			// The avatar is looked up by group id, unlike OrgGroupAdapter, which shows a fixed
			// icon.
			VCardProvider.getInstance().setGroupAvatar(iv, group.getId());
			tv.setText(group.getName());
		}
	}
	
	/**
	 * Lists IMContact items with the same row layout as GroupAdapter.
	 */
	static class OrgGroupAdapter extends SetBaseAdapter<IMContact>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
				convertView.findViewById(R.id.ivCheck).setVisibility(View.GONE);
			}
			IMContact group = (IMContact)getItem(position);
			onUpdateView(convertView, group);
			return convertView;
		}
		
		protected void onUpdateView(View convertView,IMContact group){
			ImageView iv = convertView.findViewById(R.id.ivAvatar);
			TextView tv = convertView.findViewById(R.id.tvName);
			// Every contact row shows the same default discuss avatar, with the name as its only
			// varying content.
			iv.setImageResource(R.drawable.default_avatar_discuss);
			tv.setText(group.getName());
		}
	}
}

/*
 * Lists the members of an organisation group in a pull-to-refresh screen. The group id comes from
 * the launching intent. Loading goes through a SimplePullToRefreshPlugin, which fires the
 * IM_LookOrgGroupMember event with that id as its parameter and fills the adapter. The activity
 * observes the adapter's item count to show the number of members in the title. Tapping a member
 * opens a chat with that member.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.AbsBaseAdapter;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.im.OrgGroupMember;
import com.garbenor.waiqing.ui.UserDetailAdapterViewValueLoader;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class OrgGroupMemberActivity extends PullToRefreshActivity implements SetBaseAdapter.ItemObserver{
	
	/**
	 * The group id read from the "id" intent extra; it is passed as the load event parameter for
	 * each load.
	 */
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		setNoResultTextId(R.string.no_group_memeber);
		WUtils.initBottomTabUI(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
		ba.mTitleTextStringId = R.string.group_member;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		OrgGroupMemberAdapter adapter = new OrgGroupMemberAdapter();
		adapter.registerItemObserver(this);
		// The load parameter provider is an anonymous class that reads the mId field when the
		// plugin builds a load event, not when the provider is created. The id is therefore
		// current even if this method runs before onCreate assigns it.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, adapter)
		.setLoadEventCode(String.valueOf(WQEventCode.IM_LookOrgGroupMember))
		.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
			@Override
			public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				return mId;
			}
		}));
		return adapter;
	}

    @Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
    	int count = adapter.getCount();
    	if(count > 0){
    		mTextViewTitle.setText(new StringBuilder(String.valueOf(getString(R.string.group_member))).append("(").append(count).append(getString(R.string.people)).append(")").toString());
    	}
	}

	/**
	 * The base handler runs first. Only OrgGroupMember items open a chat, using the member's id
	 * and name.
	 */
	@Override
    public void onItemClick(AdapterView<?> adapterView, Object item, View v) {
		super.onItemClick(adapterView, item, v);
		if (item instanceof OrgGroupMember) {
			OrgGroupMember groupMember = (OrgGroupMember) item;
			// 6: single chat
			ActivityType.launchChatActivity(this, 6, 
					groupMember.getId(), groupMember.getName());
		}
    }
    
    /**
     * Its fields are filled by FinalActivity.initInjectedView, which looks up each view by the
     * idString in its annotation in the inflated member row.
     */
    protected static class MemberViewHolder extends AbsBaseAdapter.ViewHolder{
    	
    	@ViewInject(idString="btnDelete")
    	public View mViewDelete;
    	
    	@ViewInject(idString="ivAvatar")
    	public ImageView mImageViewAvatar;
    	
    	@ViewInject(idString="tvName")
    	public TextView mTextViewName;
    	
    	@ViewInject(idString="tvDetail")
    	public TextView mTextViewDetail;
    }

	/**
	 * Renders OrgGroupMember items. The detail line, avatar and name are bound by member id
	 * through a shared loader and an avatar manager.
	 */
	private static class OrgGroupMemberAdapter extends SetBaseAdapter<OrgGroupMember> {

    	UserDetailAdapterViewValueLoader mLoader=new UserDetailAdapterViewValueLoader();
		VCardProvider.AvatarNameManager mAvatarManager;
		
		public OrgGroupMemberAdapter() {
			// One avatar manager per adapter, created from the VCardProvider singleton and reused
			// for every row.
			mAvatarManager = VCardProvider.getInstance().createAvatarManager();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.im_adapter_imgroup_member);
				holder = new MemberViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				// The delete button is hidden once, when the row is inflated. Recycled rows keep
				// it hidden, so the reuse branch does not need to touch it.
				holder.mViewDelete.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			// Rows are bound again on every call, including recycled ones, so no data from a
			// previous member stays on the reused views.
			final OrgGroupMember item = (OrgGroupMember) getItem(position);
			mLoader.bindView(holder.mTextViewDetail,item.getId());
			mAvatarManager.setAvatar(holder.mImageViewAvatar, item.getId(), 1);
			mAvatarManager.setName(holder.mTextViewName, item.getId(), item.getName(), 1);
			return convertView;
		}
	}
}

/*
 * Shows a group's members from the roster in a list, each with an avatar and a name. The adapter
 * is built after the layout is set, filled once in onCreate and refilled whenever the group list
 * changes. Names come from the card cache or fall back to the id, and each row then asks the card
 * provider for the current name.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group chat (extra id) as the roster has them, in the list with id lv.
 */
public class GroupMemberActivity extends BaseActivity{
	
	protected String mId;
	
	protected GroupMemberAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so it is already set for anything that runs during the base
		// creation.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate, because the list is looked up in the layout that
		// onInitAttribute names.
		mAdapter = onCreateMemberAdapter();
		ListView lv = (ListView)findViewById(R.id.lv);
		lv.setAdapter(mAdapter);
		updateMembers();
		addAndManageEventListener(RosterServicePlugin.IM_GroupChatListChanged);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
		ba.mAddBackButton = true;
	}
	
	/**
	 * Subclasses can return an adapter with their own row binding.
	 */
	protected GroupMemberAdapter onCreateMemberAdapter(){
		return new GroupMemberAdapter(this);
	}
	
	private void updateMembers(){
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		List<IMContact> members = new ArrayList<IMContact>();
		// An unknown group gives an empty list, so replaceAll clears the rows.
		if(group != null){
			for(String id : group.getMembers()){
				String name = VCardProvider.getInstance().getCacheName(id);
				// Falls back to the id when no card name is cached.
				members.add(new IMContact(id, name == null ? id : name));
			}
		}
		mAdapter.replaceAll(members);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged){
			updateMembers();
		}
	}
	
	protected static class MemberViewHolder{
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewDetail;
	}
	
	protected static class GroupMemberAdapter extends SetBaseAdapter<IMContact>{
		
		private final Context mContext;
		
		public GroupMemberAdapter(Context context){
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			// A recycled row is taken to come from this adapter and to carry a MemberViewHolder
			// tag.
			if(convertView == null){
				int pad = SystemUtils.dipToPixel(mContext, 8);
				LinearLayout row = new LinearLayout(mContext);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				holder = new MemberViewHolder();
				holder.mImageViewAvatar = new ImageView(mContext);
				int size = SystemUtils.dipToPixel(mContext, 40);
				row.addView(holder.mImageViewAvatar, new LinearLayout.LayoutParams(size, size));
				LinearLayout texts = new LinearLayout(mContext);
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.setPadding(pad, 0, 0, 0);
				holder.mTextViewName = new TextView(mContext);
				holder.mTextViewDetail = new TextView(mContext);
				texts.addView(holder.mTextViewName);
				texts.addView(holder.mTextViewDetail);
				row.addView(texts);
				row.setTag(holder);
				convertView = row;
			}else{
				holder = (MemberViewHolder)convertView.getTag();
			}
			onUpdateView(holder, (IMContact)getItem(position), position);
			return convertView;
		}
		
		/**
		 * The detail line is left empty here for subclasses to fill.
		 */
		protected void onUpdateView(MemberViewHolder viewHolder,IMContact item,int position){
			VCardProvider.getInstance().setAvatar(viewHolder.mImageViewAvatar, item.getId());
			// The cached or fallback name shows at once; setName may replace it when the card
			// loads.
			viewHolder.mTextViewName.setText(item.getName());
			VCardProvider.getInstance().setName(viewHolder.mTextViewName, item.getId());
		}
	}
}

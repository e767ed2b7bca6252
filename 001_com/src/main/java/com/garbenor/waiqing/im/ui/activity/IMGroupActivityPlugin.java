/*
 * Backs a pull-to-refresh screen that lists contacts from the roster service's getFriends() in one
 * adapter and group chats in the other. Both adapters are filled when the plugin attaches, and
 * after that only the group list is refilled, whenever an IM_GroupChatListChanged event ends. A
 * tap on a group or a contact opens a chat. A long press on a group shows a shared popup whose
 * content view carries that group as its tag, and the popup button's click reads the tag back to
 * push either a delete event or a quit event.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.OnItemLongClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IMGroupActivityPlugin extends ActivityPlugin<PullToRefreshActivity> implements BaseActivity.ActivityEventHandler,
        OnItemClickPlugin,OnItemLongClickPlugin,View.OnClickListener{

	private IMGroupActivity.OrgGroupAdapter mOrgGroupAdapter = new IMGroupActivity.OrgGroupAdapter();
	
	private IMGroupActivity.GroupAdapter mAdapter = new IMGroupActivity.GroupAdapter();
	
    private PopupWindow mPopupWindow;
	
	/**
	 * Builds a new list on each call, always with the contact adapter first and the group adapter
	 * second.
	 */
	public List<SetBaseAdapter<?>> getAdapters(){
		List<SetBaseAdapter<?>> list=new ArrayList<SetBaseAdapter<?>>();
		list.add(mOrgGroupAdapter);
		list.add(mAdapter);
		return list;
	}
	
	
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		// Both adapters are filled from the roster service's current data before any change events
		// are registered, so the screen starts with whatever the service holds at attach time.
		Collection<IMGroup> groups = RosterServicePlugin.getInterface().getGroups();
		mOrgGroupAdapter.replaceAll(RosterServicePlugin.getInterface().getFriends());
		mAdapter.replaceAll(groups);

		mAdapter.registerItemObserver(new CheckNoResultItemObserver(mActivity.getPullToRefreshPlugin()));
		mOrgGroupAdapter.registerItemObserver(new CheckNoResultItemObserver(mActivity.getPullToRefreshPlugin()));
		// Registering here is what routes later group list changes to onHandleEventEnd; the
		// contact adapter has no matching refresh path.
		mActivity.registerActivityEventHandlerEx(RosterServicePlugin.IM_GroupChatListChanged, this);
	}

	@Override
	public void onHandleEventEnd(Event event,BaseActivity activity) {
    	int code = event.getEventCode();
    	if(code == RosterServicePlugin.IM_GroupChatListChanged){
    		// The event's Collection parameter replaces the whole group list rather than merging
    		// into it.
    		Collection<IMGroup> groups = event.findParam(Collection.class);
    		mAdapter.replaceAll(groups);
    	}
	}


	@Override
	public boolean onItemClicked(AdapterView<?> parent, Object item, View view) {
		// Result stays true only for group or contact items, so any other item type is reported as
		// not handled.
		boolean result = true;
        if(item instanceof IMGroup){
            IMGroup group = (IMGroup)item;
            ActivityType.launchChatActivity(mActivity, 2, group.getId(), group.getName());
        }else if(item instanceof IMContact){
            IMContact contact = (IMContact)item;
            ActivityType.launchChatActivity(mActivity, 3, contact.getId(), contact.getName());
        }else{
        	result = false;
        }
        return result;
	}


	@Override
	public boolean onItemLongClicked(AdapterView<?> parent, Object item, View view) {
        boolean result = true;
		if(item instanceof IMGroup){
            IMGroup group = (IMGroup)item;
            // The popup is built on the first long press and then reused, so the click listener on
            // viewAdd is attached only once.
            if(mPopupWindow == null){
                mPopupWindow = WUtils.createPopupWindow(mActivity, R.layout.common_popup, 
                        WUtils.dipToPixel(100),WUtils.dipToPixel(52));
                mPopupWindow.getContentView().findViewById(R.id.viewAdd).setOnClickListener(this);
            }
            // The tag is overwritten on every long press, so onClick always acts on the group that
            // was pressed most recently.
            mPopupWindow.getContentView().setTag(group);
            TextView tv = (TextView) mPopupWindow.getContentView().findViewById(R.id.tvAdd);
            // The label comes from the local user's member role ("1" gives the delete text), while
            // onClick chooses the event from isSelfAdmin().
            if("1".equals(group.getMemberRole(IMKernel.getLocalUser()))){
            	tv.setText(R.string.delete_group);
            }else{
            	tv.setText(R.string.quit_group);
            }
            SystemUtils.showPopupWindowByListItem(mPopupWindow, mActivity.getListView(), view);
        }else{
        	result = false;
        }
		return result;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.viewAdd){
            // The popup must already exist at this point, because viewAdd's listener is attached
            // only when the popup is created.
            IMGroup group = (IMGroup) mPopupWindow.getContentView().getTag();
            if(group.isSelfAdmin()){
                mActivity.pushEvent(RosterServicePlugin.IM_DeleteGroupChat, group.getId());
            }else{
            	mActivity.pushEvent(RosterServicePlugin.IM_QuitGroupChat, group.getId());
            }
            // The popup is dismissed after the event is pushed, whichever event was chosen.
            mPopupWindow.dismiss();
		}
	}
	
}

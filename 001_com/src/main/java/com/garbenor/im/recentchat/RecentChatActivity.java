package com.garbenor.im.recentchat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.library.R;

/**
 * The recent chats (list with id lv), pinned first; a tap opens the chat, or what a
 * RecentChatLaunchPlugin opens for it.
 */
public class RecentChatActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	protected RecentChatAdapter mAdapter;
	
	protected ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = onCreateRecentChatAdapter();
		mListView = (ListView)findViewById(R.id.lv);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addAndManageEventListener(RecentChatManager.IM_RecentChatChanged);
		addAndManageEventListener(EventCode.UnreadMessageCountChanged);
		RecentChatManager.getInstance().asyncLoadDataNotify();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_recentchat;
	}
	
	protected RecentChatAdapter onCreateRecentChatAdapter(){
		return new RecentChatAdapter(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == RecentChatManager.IM_RecentChatChanged || code == EventCode.UnreadMessageCountChanged){
			mAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof RecentChat){
			onLaunchRecentChat((RecentChat)item);
		}
	}
	
	protected void onLaunchRecentChat(RecentChat rc){
		for(RecentChatLaunchPlugin p : XApplication.getManagers(RecentChatLaunchPlugin.class)){
			if(p.onLaunchRecentChat(this, rc)){
				return;
			}
		}
		ActivityType.launchChatActivity(this, rc.getActivityType() == 0 ? 1 : rc.getActivityType(), rc.getId(), rc.getName());
	}
}

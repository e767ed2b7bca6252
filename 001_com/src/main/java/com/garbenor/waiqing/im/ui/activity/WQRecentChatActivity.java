/*
 * Shows the recent chat list with a remark panel on each row. A long press opens a row's panel by
 * making it the adapter's open item, and clicks on a row's child views come back through
 * onChildViewClicked, which opens the remark editor, toggles the panel or closes it. The adapter
 * holds the single open row, and the activity only sets it. The title's right button opens group
 * chat creation.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.recentchat.RecentChatAdapter;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.SyncRecentChatManager;
import com.garbenor.waiqing.im.ui.WQRecentChatAdapter;
import com.garbenor.waiqing_core.R;

/**
 * The messages tab: recent chats with remarks (a long press opens a row's remark panel) and a
 * title button that starts a group chat.
 */
public class WQRecentChatActivity extends RecentChatActivity implements OnChildViewClickListener,AdapterView.OnItemLongClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.nav_btn_addchat);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.message;
	}

	@Override
	protected RecentChatAdapter onCreateRecentChatAdapter() {
		WQRecentChatAdapter adapter = new WQRecentChatAdapter(this);
		// Row buttons report here, and onChildViewClicked casts mAdapter to WQRecentChatAdapter;
		// that cast holds because this method creates the adapter.
		adapter.setOnChildViewClickListener(this);
		return adapter;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		SystemUtils.launchActivity(this, CreateGroupTabActivity.class);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Returning true consumes the long press, so no normal item click follows it; any other
		// kind of item returns false.
		if(item instanceof RecentChat){
			((WQRecentChatAdapter)mAdapter).setOpenItem((RecentChat)item);
			return true;
		}
		return false;
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		WQRecentChatAdapter a = (WQRecentChatAdapter)mAdapter;
		RecentChat rc = (RecentChat)item;
		if(viewId == R.id.btnRemark){
			// The panel closes before the remark screen opens, so the list shows no open row when
			// the user comes back.
			a.setOpenItem(null);
			RemarkActivity.launch(this, rc.getId(), rc.getName(), SyncRecentChatManager.getRemarkInfo(rc));
		}else if(viewId == R.id.viewRemarkClick){
			// Tapping the open row again closes it, and tapping another row moves the panel there,
			// so only one row is open at a time.
			a.setOpenItem(rc.equals(a.getOpenItem()) ? null : rc);
		}else{
			// btnClose and the mask close the open row.
			a.setOpenItem(null);
		}
	}
}

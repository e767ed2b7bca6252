/*
 * Lists the recent chats other than constant ids, shown by name or else by id. On a tap it
 * forwards the incoming message, or else each picture path, to that chat, then closes with
 * RESULT_OK.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the message (extra "xmessage") or the pictures (extra "pics") to a recent chat the user
 * taps.
 */
public class ForwardActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Kept in the same order as the shown names, so a list position indexes both.
	 */
	private final List<RecentChat> mRecentChats = new ArrayList<RecentChat>();
	
	/**
	 * The message the screen was opened to forward, or null.
	 */
	public static XMessage getIncomingXMessage(Activity activity){
		return (XMessage)activity.getIntent().getSerializableExtra("xmessage");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(this);
		setContentView(lv);
		List<String> names = new ArrayList<String>();
		for(RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()){
			if(!RecentChatManager.getInstance().isConstantId(rc.getId())){
				mRecentChats.add(rc);
				names.add(rc.getName() == null ? rc.getId() : rc.getName());
			}
		}
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// onCreate sets its own ListView as the content, so the base must not set a layout or a
		// title.
		ba.mSetContentView = false;
		ba.mHasTitle = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentChat rc = mRecentChats.get(position);
		// An activity type of 0 is sent as from type 1.
		int fromType = rc.getActivityType() == 0 ? 1 : rc.getActivityType();
		XMessage xm = getIncomingXMessage(this);
		// A message extra wins; the pictures are only read when there is no message.
		if(xm != null){
			IMKernel.forwardMessage(xm, fromType, rc.getId(), rc.getName());
		}else{
			List<String> pics = (List<String>)getIntent().getSerializableExtra("pics");
			if(pics != null){
				for(String path : pics){
					IMKernel.forwardMessage(path, fromType, rc.getId(), rc.getName());
				}
			}
		}
		// Also set when there was no pictures extra and nothing was forwarded.
		setResult(RESULT_OK);
		finish();
	}
}

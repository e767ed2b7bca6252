package com.garbenor.waiqing.activity.main;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

/**
 * Adds the feedback entry to a list; a tap opens the chat with the service desk ("support",
 * whose messages go to the server over HTTP). With bShowArrow the entry shows its arrow.
 */
public class FeedBackActivityPlugin extends ActivityPlugin<BaseActivity> implements OnItemClickPlugin{
	
	private InfoItemAdapter.InfoItem mItem;
	
	public FeedBackActivityPlugin(InfoItemAdapter adapter,boolean bShowArrow){
		mItem = InfoItemAdapter.InfoItem.build(R.string.feedback);
		mItem.mShowArrow = bShowArrow;
		adapter.addItem(mItem);
	}

	@Override
	public boolean onItemClicked(AdapterView<?> parent, Object item, View view) {
		if(item == mItem){
			ActivityType.launchChatActivity(mActivity, 1, "support", mActivity.getString(R.string.feedback));
			return true;
		}
		return false;
	}
}

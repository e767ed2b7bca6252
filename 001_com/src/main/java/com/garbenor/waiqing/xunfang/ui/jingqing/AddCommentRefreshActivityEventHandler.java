/*
 * Reacts to a comment being added: it increments the item's comment count, puts the returned
 * Comment first while fewer than ten are held, and redraws the adapter.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.ItemRefreshActivityEventHandler;

public class AddCommentRefreshActivityEventHandler extends ItemRefreshActivityEventHandler<JingQing>{

	public AddCommentRefreshActivityEventHandler(SetBaseAdapter<JingQing> adapter) {
		super(adapter);
		setIdHttpKey("alarm_id");
	}

	@Override
	protected void onRefresh(JingQing jq, Event event) {
		jq.comm_num ++;
		if(jq.comm_list.size() < 10){
			jq.comm_list.add(0, event.findReturnParam(Comment.class));
		}
		mAdapter.notifyDataSetChanged();
	}

}

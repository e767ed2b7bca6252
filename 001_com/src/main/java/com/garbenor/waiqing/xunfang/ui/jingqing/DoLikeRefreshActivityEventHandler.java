/*
 * After a like toggle, mirrors the local user's like in the liker list. A liked item inserts or
 * updates that user at position 0, stamped with the fixed system time divided by 1000; otherwise
 * the user is removed by uid.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.WQApplication;

public class DoLikeRefreshActivityEventHandler implements BaseActivity.ActivityEventHandler {

	SetBaseAdapter<JingQing.LikeUser> adapter;

	public DoLikeRefreshActivityEventHandler(
			SetBaseAdapter<JingQing.LikeUser> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		JingQing jq = event.findParam(JingQing.class);
		String uid = IMKernel.getLocalUser();
		if (jq.is_like) {
			JingQing.LikeUser user = new JingQing.LikeUser(uid,
					VCardProvider.getInstance().getCacheName(uid));
			user.time = WQApplication.getFixSystemTime() / 1000;
			adapter.updateOrInsertItem(0, user);
		} else {
			// Removal is by uid, so LikeUser ids must be uids for this to match.
			adapter.removeItemById(uid);
		}
		adapter.notifyDataSetChanged();
	}

}

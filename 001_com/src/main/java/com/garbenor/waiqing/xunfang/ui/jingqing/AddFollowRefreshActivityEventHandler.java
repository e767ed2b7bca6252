/*
 * Increments an item's follow count when a follow is added, passing "pid" to the base handler as
 * the id key; it triggers no redraw itself.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.ItemRefreshActivityEventHandler;

public class AddFollowRefreshActivityEventHandler extends ItemRefreshActivityEventHandler< JingQing> {

	public AddFollowRefreshActivityEventHandler(SetBaseAdapter<JingQing> adapter) {
		super(adapter);
		setIdHttpKey("pid");
	}

	@Override
	protected void onRefresh(JingQing item, Event event) {
		item.follow_num++;
	}

}

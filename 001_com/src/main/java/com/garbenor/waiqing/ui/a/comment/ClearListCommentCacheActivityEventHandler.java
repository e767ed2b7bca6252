/*
 * When a handled event ends successfully, empties the cached comment state of each
 * ListCommentPlugin on the activity and refreshes its list.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

public class ClearListCommentCacheActivityEventHandler implements
		BaseActivity.ActivityEventHandler {

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			for(ListCommentPlugin<?> p:activity.getPlugins(ListCommentPlugin.class)){
				p.clearCommentInfo();
			}
		}
	}

}

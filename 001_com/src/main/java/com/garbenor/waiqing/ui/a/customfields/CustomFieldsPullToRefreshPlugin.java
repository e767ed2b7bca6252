package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.utils.WUtils;

/**
 * For a list that shows extra field values: each time the list is refreshed, the function's
 * field definitions are loaded again; the listener gets the event (with its CustomFieldsGroup)
 * when that succeeds.
 */
public class CustomFieldsPullToRefreshPlugin extends ActivityPlugin<PullToRefreshActivity> 
	implements PullToRefreshPlugin.PullToRefeshStatusListener,EventManager.OnEventListener{
	
	private EventManager.OnEventListener mListener;
	
	public CustomFieldsPullToRefreshPlugin(EventManager.OnEventListener listener){
		mListener = listener;
	}
	
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		if(event.isSuccess()){
			CustomFieldsManager.getInstance().requestCustomFields(WUtils.getFunId(mActivity), mActivity, this);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess() && event.findReturnParam(CustomFieldsGroup.class) != null){
			mListener.onEventRunEnd(event);
		}
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
}

/*
 * A base plugin that ties a view's clicks to an activity event code. buildEvent stores the code
 * and can also register an event runner. The plugin registers itself as the activity's handler for
 * that code, right away if it is already attached, or in onAttachActivity otherwise. Subclasses
 * handle the clicks and events, and can send the code with arguments through pushEvent.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventManager;

public abstract class ViewEventHandlerPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.ActivityEventHandler,View.OnClickListener{
	
	protected String mEventCode;
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	public ViewEventHandlerPlugin buildEvent(String code){
		mEventCode = code;
		// Before attachment mActivity is null, so registration waits until onAttachActivity.
		if(mActivity != null){
			mActivity.registerActivityEventHandler(code, this);
		}
		return this;
	}
	
	public ViewEventHandlerPlugin buildEvent(String code,EventManager.OnEventRunner runner){
		mEventCode = code;
		mEventManager.registerEventRunner(code, runner);
		if(mActivity != null){
			mActivity.registerActivityEventHandler(code, this);
		}
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		if(!TextUtils.isEmpty(mEventCode)){
			mActivity.registerActivityEventHandler(mEventCode, this);
		}
	}
	
	public void attachView(View v){
		v.setOnClickListener(this);
	}
	
	public void pushEvent(Object...objects){
		// Needs an attached activity, because mActivity is null before onAttachActivity.
		mActivity.pushEvent(mEventCode, objects);
	}
}

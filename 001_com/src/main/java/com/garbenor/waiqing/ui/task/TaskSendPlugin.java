/*
 * Chat send action for assigning a task. onSend shows a progress dialog and requests
 * HTTP_GetOpauth for this function id. onEventRunEnd opens the fill screen with the returned plan
 * type when ViewTypeUtils.isAll or isSub accepts it; otherwise it toasts a no-authority message.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;

import java.lang.ref.SoftReference;

public class TaskSendPlugin extends FunctionSendPlugin implements EventManager.OnEventListener{
	
	/**
	 * Held softly so a pending request doesn't keep the chat screen alive; if the reference is
	 * cleared first, the result is dropped.
	 */
	private SoftReference<BaseActivity> mActivity;

	public TaskSendPlugin(String funId) {
		super(funId);
	}
	
	@Override
	public String getName() {
		return WUtils.getString(R.string.task_assigned);
	}
	
	@Override
	public void onSend(ChatActivity activity) {
		mActivity = new SoftReference<BaseActivity>(activity);
		// The activity parameter still holds a strong reference here, so get() cannot return null.
		mActivity.get().showXProgressDialog();
		AndroidEventManager.getInstance().pushEventEx(
				WQEventCode.HTTP_GetOpauth, this, new Object[]{getId()});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(mActivity != null){
			BaseActivity activity = mActivity.get();
			if(activity != null){
				activity.dismissXProgressDialog();
				if(event.isSuccess()){
					Auth a = event.findReturnParam(Auth.class);
					int planType = a.mPlanType;
					if(ViewTypeUtils.isAll(planType) || ViewTypeUtils.isSub(planType)){
						Bundle b = new Bundle();
						b.putInt("view_type", planType);
						startFillActivity(activity, b);
					}else{
						ToastManager.getInstance(activity).show(R.string.task_no_assign_auth);
					}
				}else{
					// Failed requests go to the activity's own onEventRunEnd.
					activity.onEventRunEnd(event);
				}
			}
		}
	}
}

/*
 * Activity plugin behind a report's user click: it either opens the user's own fill form or
 * reminds another user to write one. Attaching registers the HTTP runner for "/workreport/notice"
 * and makes the plugin the activity's handler for that event. handleClick picks the fill activity
 * from the host's function id, and for other users it confirms, then pushes the notice event with
 * the report's HTTP type and user id. A successful send shows a toast.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlyFillActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyFillActivity;
import com.garbenor.waiqing.utils.WUtils;

public class WorkReportNotifyPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.ActivityEventHandler{

	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		AndroidEventManager.getInstance().registerEventRunner("/workreport/notice", new WorkReportNotifyHttpRunner());
		activity.registerActivityEventHandler("/workreport/notice", this);
	}
	
	public void handleClick(final String uid,final String uname){
		// A time of 0 adds no "time" extra, so the fill form opens on today.
		handleClick(uid, uname, 0);
	}
	
	public void handleClick(final String uid,final String uname,long time){
		String funId = WUtils.getFunId(mActivity);
		// Only the local user can open a fill form, and ids other than "35", "36" or "37" leave
		// clazz null so nothing is launched.
		if(IMKernel.isLocalUser(uid)){
			Class<?> clazz = null;
			if("35".equals(funId)){
				clazz = DailyFillActivity.class;
			}else if("36".equals(funId)){
				clazz = WeeklyFillActivity.class;
			}else if("37".equals(funId)){
				clazz = MonthlyFillActivity.class;
			}
			if(clazz != null){
				Bundle b = new Bundle();
				// Passed on as the "time" extra, which WorkReportFillActivity reads as seconds.
				if(time > 0){
					b.putLong("time", time);
				}
				SystemUtils.launchActivity(mActivity, clazz, b);
			}
		}else{
			mActivity.showYesNoDialog(R.string.ok, R.string.cancel, mActivity.getString(R.string.workreport_notify_dialog_msg,
					uname,FunUtils.getFunName(mActivity)), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE)
						((BaseActivity)mActivity).pushEvent("/workreport/notice",
								WorkReportUtils.funIdToHttpType(WUtils.getFunId(mActivity)),uid);
				}
			});
		}
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// A failed reminder shows nothing.
		if(event.isSuccess()){
			ToastManager.getInstance(activity).show(R.string.remind_success);
		}
	}
	
}

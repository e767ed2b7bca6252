/*
 * Reacts to broadcasts about the user account and the IM service. A change-user or logout-user
 * action logs out on a background thread, then on the UI thread fires the login-launched event and
 * reloads user info from the system. A restart action asks the IM kernel to start on a background
 * thread, unless the login runner's Error_11003 flag is set.
 */
package com.tencent.qcloud.suixinbo.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.xunfang.XFLoginRunner;
import com.garbenor.waiqing.xunfang.XunFangManager;

public class UserStatusChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		VedioLiveDebugLog.write("action:" + action);
		if ("com.garbenor.xdeamon.change_user".equals(action) || "com.garbenor.xdeamon.logout_user".equals(action)) {
			WQApplication.runOnBackground(new Runnable() {

				@Override
				public void run() {
					// 切换用户（退出之后再登录）
					WQApplication.logout();
					// Posting back to the UI thread makes the event and the user-info refresh run
					// only after logout has returned.
					WQApplication.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
							XunFangManager.updateUserInfoFromSystem();
						}
					});
				}
			});
		} else if ("com.garbenor.xdeamon.restart_qinwu_service".equals(action)) {
			VedioLiveDebugLog.write("com.garbenor.xdeamon.restart_qinwu_service");
			if (!XFLoginRunner.Error_11003) {
				XApplication.runOnBackground(new Runnable() {

					@Override
					public void run() {
						// 重启服务
						IMKernel.getInstance().requestStartIM();
					}
				});
			}
		}
	}

}

/*
 * Runs the user-detail HTTP event for a uid and reads its result in doInBackground. onUpdateView
 * then puts the resulting info string into the row's TextView.
 */
package com.garbenor.waiqing.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.UserDetail;

/**
 * Shows a user's department and duty in a list row, fetched once per user in the background.
 */
public class UserDetailAdapterViewValueLoader extends AdapterViewValueLoader<TextView, String, String>{

	@Override
	protected String doInBackground(String uid) {
		Event e = AndroidEventManager.getInstance().runEvent(WQEventCode.HTTP_GetUserDetail, uid);
		UserDetail ud = e == null || !e.isSuccess() ? null : e.findReturnParam(UserDetail.class);
		// A failed or missing event yields "" instead of null. onUpdateView treats that as nothing
		// to show and hides the view.
		return ud == null ? "" : ud.getInfo();
	}

	@Override
	public void onUpdateView(TextView tv, String uid, String info) {
		// Hides the row's text view when there is no info, so an empty line takes no space.
		tv.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
		tv.setText(info);
	}
}

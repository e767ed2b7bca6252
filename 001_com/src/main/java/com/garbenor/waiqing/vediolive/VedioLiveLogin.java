/*
 * Runs the login form shown on top of the video screen. The Login event runner is registered once,
 * when the class loads. On attach, the form is shown only when no user is stored. A click on the
 * login button checks the fields and pushes the Login event with the user name and password. The
 * activity then reports the event's end to onHandleEventEnd, which hides the form on success or
 * resets it through loginout on failure.
 */
package com.garbenor.waiqing.vediolive;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.waiqing.vediolive.http.LoginRunner;
import com.garbenor.waiqing.vediolive.http.URLUtils;
import com.garbenor.waiqing_videolive.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VedioLiveLogin extends ActivityPlugin<BaseActivity> implements BaseActivity.ActivityEventHandler, View.OnClickListener {
	@ViewInject(idString = "compny")
	EditText compny;
	@ViewInject(idString = "name")
	EditText name;

	@ViewInject(idString = "password")
	EditText password;

	@ViewInject(idString = "login")
	TextView login;

	@ViewInject(idString = "loginview")
	LinearLayout loginview;

	static {
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.Login, new LoginRunner());
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The fields below are injected from views under the activity's loginview layout, so this
		// must run before any of them is used.
		FinalActivity.initInjectedView(this, activity.findViewById(com.garbenor.waiqing.R.id.loginview));

		activity.registerEditTextForClickOutSideHideIMM(compny);
		activity.registerEditTextForClickOutSideHideIMM(name);
		activity.registerEditTextForClickOutSideHideIMM(password);
		// TextUtils.isEmpty treats both null and "" as empty, so either one shows the form with
		// the saved company name filled in.
		if (TextUtils.isEmpty(VedioLiveApplication.getUser_2())) {
			compny.setText(VedioLiveApplication.getCompanyName());
			loginview.setVisibility(View.VISIBLE);
		} else {
			loginview.setVisibility(View.GONE);
		}

		// Without this registration, onHandleEventEnd would never receive the result of the Login
		// event pushed in onClick.
		activity.registerActivityEventHandlerEx(URLUtils.Login, this);
		login.setOnClickListener(this);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if (event.isSuccess()) {
			loginview.setVisibility(View.GONE);
		} else {
			loginout();
		}
	}

	/**
	 * Clears the stored user, shows the form again, refills the company and empties the password;
	 * the name field keeps its text. The settings menu calls this on logout.
	 */
	public void loginout() {
		VedioLiveApplication.setUser("");
		loginview.setVisibility(View.VISIBLE);
		compny.setText(VedioLiveApplication.getCompanyName());
		password.setText("");
	}

	@Override
	public void onClick(View v) {
		String checkString;
		boolean isEmpty = false;
		// Fields are checked in order (company, name, password) after trimming. Only the first
		// empty one names the prompt, so a blank company and a blank password give just the
		// company message.
		if (TextUtils.isEmpty(compny.getText().toString().trim())) {
			checkString = mActivity.getString(R.string.login_compny);
			isEmpty = true;
		} else if (TextUtils.isEmpty(name.getText().toString().trim())) {
			checkString = mActivity.getString(R.string.login_name);
			isEmpty = true;
		} else if (TextUtils.isEmpty(password.getText().toString().trim())) {
			checkString = mActivity.getString(R.string.login_password);
			isEmpty = true;
		} else {
			checkString = "";
		}
		if (isEmpty) {
			ToastManager.getInstance(mActivity).show(mActivity.getString(R.string.login_input) + checkString);
		} else {
			// The company is saved before the request is sent, so loginout can refill it even when
			// the login fails.
			VedioLiveApplication.setCompanyName(compny.getText().toString().trim());
			mActivity.pushEvent(URLUtils.Login, name.getText().toString().trim(), password.getText().toString().trim());
		}
	}

}

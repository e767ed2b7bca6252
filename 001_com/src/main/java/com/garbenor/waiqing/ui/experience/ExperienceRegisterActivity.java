/*
 * Collects a phone number and a code, posts the phone to /experience/code and both values to
 * /experience/login through runners registered on the activity's event manager. onClick checks the
 * input and pushes events keyed by those paths. onEventRunEnd handles the results: a sent code
 * starts a 60-second countdown on the get button, and a successful login opens
 * ExperienceChooseActivity with the account and pwd from the reply. The countdown uses the
 * activity itself as the Runnable posted on mTextViewGet, so startCountDown, run and stopCountDown
 * all share mCountDownStartTime.
 */
package com.garbenor.waiqing.ui.experience;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.common.SucuessFinishActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ExperienceRegisterActivity extends BaseActivity 
	implements View.OnClickListener,Runnable{
	
	@ViewInject(idString="etPhone")
	EditText mEditTextPhone;
	@ViewInject(idString="etCode")
	EditText mEditTextCode;
	@ViewInject(idString="tvGet")
	TextView mTextViewGet;
	
	/**
	 * Taken from elapsedRealtime, which is unaffected by wall-clock changes, so the countdown
	 * cannot jump when the user changes the time.
	 */
	private long mCountDownStartTime;
	/**
	 * Countdown length in milliseconds, 60 seconds.
	 */
	private long mCountDownTotalTime = 60000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		setIsXProgressFocusable(true);
		
		mTextViewGet.setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		mEditTextPhone.requestFocus();
		
		registerActivityEventHandlerEx(WQEventCode.HTTP_Login, new SucuessFinishActivityEventHandler());
		// The event codes are the same strings as the URL paths, and pushEvent with these codes
		// runs the matching runner.
		mEventManager.registerEventRunner("/experience/code", new GetRunner());
		mEventManager.registerEventRunner("/experience/login", new SubmitRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.login_experience;
		baseAttribute.mActivityLayoutId = R.layout.experience_activity_register;
		baseAttribute.mAddBackButton = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending tick posted on mTextViewGet so run is not called again after the
		// activity is gone.
		stopCountDown();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvGet){
			String phone = SystemUtils.getTrimText(mEditTextPhone);
			if(TextUtils.isEmpty(phone)){
				mToastManager.show(R.string.experience_toast_inputphone);
			}else if(checkPhone(phone)){
				// GetRunner reads this phone back as the event's String parameter.
				pushEvent("/experience/code", phone);
			}
		}else if(id == R.id.btnOK){
			String phone = SystemUtils.getTrimText(mEditTextPhone);
			String code = SystemUtils.getTrimText(mEditTextCode);
			if(TextUtils.isEmpty(phone)){
				mToastManager.show(R.string.experience_toast_inputphone);
			}else if(checkPhone(phone)){
				if(TextUtils.isEmpty(code)){
					mToastManager.show(R.string.experience_toast_code);
				}else{
					// Parameter order matters: SubmitRunner reads phone at index 0 and code at
					// index 1.
					pushEvent("/experience/login",phone,code);
				}
			}
		}
	}
	
	/**
	 * Accepts exactly 11 digits: "12345678901" passes, while "1234567890" (10 digits) and
	 * "1234567890a" fail. It shows its own error toast, so callers only branch on the result.
	 */
	public boolean checkPhone(String phone){
		if(phone.length() == 11 && TextUtils.isDigitsOnly(phone)){
			return true;
		}
		mToastManager.show(R.string.experience_phone_error);
		return false;
	}
	
	public void startCountDown(){
		// Drops any tick already queued, so a second start does not make two ticks run at once.
		mTextViewGet.removeCallbacks(this);
		mCountDownStartTime = SystemClock.elapsedRealtime();
		mTextViewGet.setEnabled(false);
		SystemUtils.setTextColorResId(mTextViewGet, R.color.gray);
		// Runs the first tick now, so the label changes at once instead of after 500 ms.
		run();
	}
	
	public void stopCountDown(){
		mTextViewGet.removeCallbacks(this);
		mTextViewGet.setText(R.string.experience_get_verify_code);
		mTextViewGet.setEnabled(true);
		SystemUtils.setTextColorResId(mTextViewGet, R.color.blue);
	}

	@Override
	public void run() {
		// For example, 12,300 ms after the start this gives 60000 - 12300 = 47700. Once the value
		// drops below zero, the countdown stops and the button is restored.
		long remainTime = mCountDownTotalTime - (SystemClock.elapsedRealtime() - mCountDownStartTime);
		if(remainTime >= 0){
			// Integer division floors the value, so 47700 shows as 47 and anything under 1000
			// shows as 0. Ticking every 500 ms keeps the shown second no more than half a second
			// late.
			mTextViewGet.setText(getString(R.string.experience_reget,remainTime / 1000));
			mTextViewGet.postDelayed(this, 500);
		}else{
			stopCountDown();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/experience/code")){
			// On failure nothing happens here, so the get button stays enabled for another try.
			if(event.isSuccess()){
				startCountDown();
				mToastManager.show(R.string.experience_code_send);
			}
		}else if(event.isEventCode("/experience/login")){
			if(event.isSuccess()){
				Bundle b = new Bundle();
				// This is the JSONObject that SubmitRunner added as a return parameter.
				JSONObject jo = event.findReturnParam(JSONObject.class);
				b.putString("account", WUtils.safeGetString(jo, "account"));
				b.putString("pwd", WUtils.safeGetString(jo, "pwd"));
				SystemUtils.launchActivity(this, ExperienceChooseActivity.class, b);
				finish();
			}
		}
	}

	private static class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String phone = event.findParam(String.class);
			RequestParams rp = new RequestParams();
			rp.add("phone", phone);
			// The reply is ignored. If doPost throws, setSuccess is never reached and the
			// countdown does not start.
			doPost(event, URLUtils.getCompleteUrl("/experience/code"), rp);
			event.setSuccess(true);
		}
	}
	
	private static class SubmitRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String phone = (String) event.getParamAtIndex(0);
			String code = (String) event.getParamAtIndex(1);
			RequestParams rp = new RequestParams();
			rp.add("phone", phone);
			rp.add("code", code);
			JSONObject jo = doPost(event, URLUtils.getCompleteUrl("/experience/login"), rp);
			// The server info from the reply is set on the application and saved before the event
			// is marked successful.
			ServerInfo si = new ServerInfo(jo);
			WQApplication.setServerInfo(si);
			ServerInfo.save(si);
			
			event.addReturnParam(jo);
			event.setSuccess(true);
		}
	}
	
}

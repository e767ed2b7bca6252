/*
 * Lets the user change the password: the title-bar OK button validates three fields, then pushes a
 * SettingModifyPsk event carrying the encoded old password and the new one. ModifyPskRunner posts
 * both to the server; on success the new password is saved under the pwd preference and the screen
 * closes.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingChangePassActivity extends BaseActivity{

	@ViewInject(idString="etPwd")
	EditText mEditTextPass;
	@ViewInject(idString="etPwdNew")
	EditText mEditTextPassNew;
	@ViewInject(idString="etPwdRe")
	EditText mEditTextPassRe;
	
	@ViewInject(idString="tvName")
	TextView mTextViewName;
	@ViewInject(idString="tvNameNew")
	TextView mTextViewNameNew;
	@ViewInject(idString="tvNameRe")
	TextView mTextViewNameRe;
	@ViewInject(idString="viewBg")
	View mViewBg;
	@ViewInject(idString="viewBgNew")
	View mViewBgNew;
	@ViewInject(idString="viewBgRe")
	View mViewBgRe;
	
	SectionAdapter mSectionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.ok);
		registerEditTextForClickOutSideHideIMM(mEditTextPass);
		registerEditTextForClickOutSideHideIMM(mEditTextPassNew);
		registerEditTextForClickOutSideHideIMM(mEditTextPassRe);
		WUtils.initBottomTabUI(this);
		
		// The runner is registered under the same code that pushEvent and onEventRunEnd use, so it
		// is in place before the OK button can be pressed.
		mEventManager.registerEventRunner(URLUtils.SettingModifyPsk, new ModifyPskRunner());
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String oldPwd = mEditTextPass.getText().toString();
		String pwd = mEditTextPassNew.getText().toString();
		String rePwd = mEditTextPassRe.getText().toString();
		// Checks stop at the first failure and show its hint, in the order empty old, empty new,
		// empty repeat, mismatch, then length; e.g. matching "abc12" fields fail only the
		// six-character minimum.
		boolean fillOK = false;
		if(TextUtils.isEmpty(oldPwd)){
			mToastManager.show(R.string.change_pass_old_hint);
		}else if(TextUtils.isEmpty(pwd)){
			mToastManager.show(R.string.change_pass_new_hint);
		}else if(TextUtils.isEmpty(rePwd)){
			mToastManager.show(R.string.change_pass_re_hint);
		}else if(!pwd.equals(rePwd)){
			mToastManager.show(R.string.change_pass_twice_conflict);
		}else if(pwd.length()<6 || rePwd.length()<6){
			mToastManager.show(R.string.change_pass_limit);
		}else{
			fillOK = true;
		}
		if(fillOK){
			// Only the old password goes through LoginRunner.getEncrptPwd; the new one is sent as
			// typed, and the runner reads them back as params 0 and 1.
			pushEvent(URLUtils.SettingModifyPsk,
					LoginRunner.getEncrptPwd(oldPwd),
					pwd);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_info_change_pass;
		ba.mActivityLayoutId=R.layout.setting_activity_change_pass;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(URLUtils.SettingModifyPsk.equals(event.getStringCode())){
			if(event.isSuccess()){
				String pwd=(String)event.getParamAtIndex(1);
				// Param 1 is the new password as typed, stored so later reads of the pwd
				// preference see it.
				SharedPreferenceDefine.setStringValue("pwd",pwd);
				mToastManager.show(R.string.toast_modify_success);
				finish();
			}
		}
	}
	
	/**
	 * Posts oldpwd and pwd form fields; success is set only after doPost returns, so an exception
	 * thrown from it skips that line.
	 */
	static class ModifyPskRunner extends XHttpRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams rp=new RequestParams();
			rp.add("oldpwd",(String)event.getParamAtIndex(0));
			String pwd=(String)event.getParamAtIndex(1);
			rp.add("pwd",pwd);
			doPost(event, URLUtils.SettingModifyPsk, rp);
			event.setSuccess(true);
		}
	}
}

/*
 * Login screen that collects company, user name and password, checks each one, saves the company
 * name, clears any stored server info and pushes an HTTP_Login event. While it exists it marks
 * login as running in WQApplication and pre-fills company and user from shared preferences. The
 * experience button starts hidden and is handed to every ExperienceBtnPlugin manager, which may
 * show it. In debug builds, taps on the company label cycle through preset logins read from a file
 * on external storage, and five logo taps, each within a second of the last, switch the server.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.ui.experience.ExperienceRegisterActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Runnable{

	/**
	 * Receives the experience button while it is still hidden; whether it appears and what it does
	 * is left to the implementation.
	 */
	public static interface ExperienceBtnPlugin extends AppBaseListener{
		public void onHandleExperienceBtn(BaseActivity activity,View v);
	}
	
	/**
	 * These fields are set by id name in FinalActivity.initInjectedView and stay null until that
	 * call in onCreate.
	 */
	@ViewInject(idString="etCompany")
	EditText mEditTextCompany;
	@ViewInject(idString="etUser")
	EditText mEditTextUser;
	@ViewInject(idString="etPwd")
	EditText mEditTextPwd;
	@ViewInject(idString="btnExperience")
	View mViewExperience;
	
	/**
	 * Counts quick logo taps; it resets to zero after the fifth tap or one second after the last
	 * tap, through run.
	 */
	private int mClickLogoTimes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);
		
		setIsXProgressFocusable(true);
		
		// Injection must happen before mViewExperience and the edit texts are used below.
		FinalActivity.initInjectedView(this);
		mEventManager.runEvent(EventCode.LoginActivityLaunched);
		WQApplication.setLoginRunning(true);
		
		// Dropped on entry so that server info from an earlier session is not kept while this
		// screen is open.
		WQApplication.setServerInfo(null);
		int minWidth = WUtils.dipToPixel(54);
		TextView tv = (TextView) findViewById(R.id.tvCompany);
		tv.setMinimumWidth(minWidth);
		tv.setText(R.string.company);
		tv = (TextView) findViewById(R.id.tvUser);
		tv.setMinimumWidth(minWidth);
		tv.setText(R.string.username);
		tv = (TextView) findViewById(R.id.tvPwd);
		tv.setMinimumWidth(minWidth);
		tv.setText(R.string.password);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.viewLogo).setOnClickListener(this);
		mViewExperience.setOnClickListener(this);
		mViewExperience.setVisibility(View.GONE);
		
		for(ExperienceBtnPlugin plugin : XApplication.getManagers(ExperienceBtnPlugin.class)){
			plugin.onHandleExperienceBtn(this, mViewExperience);
		}
		
		registerPlugin(new LoginFinishPlugin());
		
		mIsEditTextClickOutSideSwallowTouch = false;
		registerEditTextForClickOutSideHideIMM(mEditTextUser);
		registerEditTextForClickOutSideHideIMM(mEditTextCompany);
		registerEditTextForClickOutSideHideIMM(mEditTextPwd);
		
		mEditTextCompany.setText(WQSharedPreferenceDefine.getStringValue("com_name", ""));
		
		mEditTextUser.setText(WQSharedPreferenceDefine.getStringValue("httpuser", ""));
		
		if(SystemUtils.isDebug()){
			// debug builds: tapping the company label cycles through preset logins
			findViewById(R.id.tvCompany).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index starts at 0 and is raised before use, so with two entries the taps
					// show entry 1, then 0, then 1.
					if(mClickLoginInfos.size() > 0){
						++mClickLoginInfoIndex;
						if(mClickLoginInfoIndex >= mClickLoginInfos.size()){
							mClickLoginInfoIndex = 0;
						}
						LoginInfo li = mClickLoginInfos.get(mClickLoginInfoIndex);
						mEditTextCompany.setText(li.company);
						mEditTextUser.setText(li.name);
						mEditTextPwd.setText(li.pwd);
					}
				}
			});
			// Any exception, such as a missing file or bad JSON, is swallowed. If it is thrown
			// before addAll, the two built-in entries are not added either, and label taps do
			// nothing.
			try {
				JSONObject jo = WUtils.safeToJsonObject(FileHelper.readFileToString(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xbmods" + File.separator + "logininfos.txt"));
				mClickLoginInfos.addAll(JsonParseUtils.parseArrays(jo, "list", LoginInfo.class));
				if(mClickLoginInfos.size() == 0){
					mClickLoginInfos.add(new LoginInfo("tiyan00013", "demo_user", "PASSWORD_PLACEHOLDER"));
					mClickLoginInfos.add(new LoginInfo("tiyan00013", "c1", "PASSWORD_PLACEHOLDER"));
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Declared below onCreate but set during construction, so both are ready before the label
	 * listener can run.
	 */
	private int mClickLoginInfoIndex = 0;
	private List<LoginInfo> mClickLoginInfos = new ArrayList<LoginInfo>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		WQApplication.setLoginRunning(false);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_login;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnOK){
			// The text is trimmed, so input made only of spaces counts as empty.
			String comName = SystemUtils.getTrimText(mEditTextCompany);
			String user = SystemUtils.getTrimText(mEditTextUser);
			String pwd = SystemUtils.getTrimText(mEditTextPwd);

			// Fields are checked in the order company, user, password, and only the first empty
			// one gets a toast.
			if(TextUtils.isEmpty(comName)){
				mToastManager.show(R.string.login_toast_input_company);
			}else if(TextUtils.isEmpty(user)){
				mToastManager.show(R.string.login_toast_input_user);
			}else if(TextUtils.isEmpty(pwd)){
				mToastManager.show(R.string.login_toast_input_pwd);
			}else{
				// Only the company name is saved here; the user name read at startup under
				// httpuser is not written by this method.
				WQSharedPreferenceDefine.setStringValue("com_name", comName);
				WQApplication.setServerInfo(null);
				ServerInfo.delete();
				pushEvent(WQEventCode.HTTP_Login, user,pwd,false);
			}
		}else if(id == R.id.viewLogo){
			// debug builds: five quick taps on the logo switch the server
			if(SystemUtils.isDebug()){
				// Example: five taps, each within one second of the previous one, switch the
				// server on the fifth and reset the count to 0; a pause longer than a second lets
				// run reset it first.
				if(++mClickLogoTimes >= 5){
					URLUtils.switchServer();
					mClickLogoTimes = 0;
				}
				// Removing and reposting the callback restarts the one-second window on each tap.
				XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
				XApplication.getApplication().getMainThreadHandler().postDelayed(this, 1000);
			}
		}else if(id == R.id.btnExperience){
			SystemUtils.launchActivity(this, ExperienceRegisterActivity.class);
		}
	}
	
	/**
	 * A preset login for the debug label cycler, built either directly or from a JSON object
	 * through JsonParseUtils.parse.
	 */
	protected static class LoginInfo{
		String company;
		String name;
		String pwd;
		
		public LoginInfo(String company,String name,String pwd){
			this.company = company;
			this.name = name;
			this.pwd = pwd;
		}
		
		public LoginInfo(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
	}

	@Override
	public void run() {
		mClickLogoTimes = 0;
	}
}

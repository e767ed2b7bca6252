/*
 * Login screen with three modes chosen in onCreate. With a "showerror" extra, it shows a
 * non-cancellable authorization error dialog and hides all inputs. On an X1 phone, it hides the
 * inputs and either starts a settings-package login for result or shows a bound notice and
 * finishes. Otherwise it offers company, user and password fields and pushes HTTP_Login; in debug
 * builds it also offers stored test logins and a five-tap server switch. The login-running flag is
 * set on create and cleared in onDestroy.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.LoginFinishPlugin;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.ui.experience.ExperienceRegisterActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.vediolive.XDialog;
import com.garbenor.waiqing.xunfang.XFLoginRunner;
import com.garbenor.waiqing.xunfang.XunFangManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class XFLoginActivity extends BaseActivity implements View.OnClickListener , Runnable{

    @ViewInject(idString="etCompany")
    EditText mEditTextCompany;
    @ViewInject(idString="etUser")
    EditText mEditTextUser;
    @ViewInject(idString="etPwd")
    EditText mEditTextPwd;
    
    @ViewInject(idString="btnExperience")
    View mViewExperience;
    
    @ViewInject(idString="llinput")
    LinearLayout llinput;
    
    /**
     * Index of the stored entry currently filled in; each tap on the company label moves it
     * forward, wrapping to 0.
     */
    private int mClickLoginInfoIndex = 0;
    private List<LoginInfo> mClickLoginInfos = new ArrayList<LoginInfo>();
    
    /**
     * Logo taps counted toward the server switch; reset after five taps, or by run() one second
     * after the last tap.
     */
    private int mClickLogoTimes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	mDestroyWhenLoginActivityLaunch = false;
    	
		super.onCreate(savedInstanceState);
		VedioLiveDebugLog.write("XFLoginActivity onCreate");
		setIsXProgressFocusable(true);
		FinalActivity.initInjectedView(this);
		// Announces the launch, marks login as running and drops any cached server info so the
		// login starts fresh.
		mEventManager.runEvent(EventCode.LoginActivityLaunched);
		WQApplication.setLoginRunning(true);
		WQApplication.setServerInfo(null);
		if(getIntent().hasExtra("showerror")){
			VedioLiveDebugLog.write("XFLoginActivity onCreate 1");
			final XDialog d = new XDialog(this);
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);
			d.setTitle(getString(com.garbenor.waiqing_xunfang.R.string.duijiang_authorization_tiptitle));
			// The passed error replaces the shared XFLoginRunner.Error_11003_str, which then
			// supplies the dialog message.
			if(getIntent().hasExtra("showerror")){
				String error = getIntent().getStringExtra("showerror");
				XFLoginRunner.Error_11003_str=error;
			}
			
			d.setMessage(XFLoginRunner.Error_11003_str);
			d.setPositiveButton(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.duijiang_good), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					 WQApplication.runOnBackground(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					});
				}
			});
			d.show();
			// Inputs and buttons are hidden, and the early return skips all listener and plugin
			// setup for this mode.
			findViewById(com.garbenor.waiqing_xunfang.R.id.llinput).setVisibility(View.GONE);
			findViewById(com.garbenor.waiqing.ui.task.R.id.btnOK).setVisibility(View.GONE);
			findViewById(R.id.btnExperience).setVisibility(View.GONE);
			return;
		}
		
		
		// The three labels get the same minimum width, 54dp in the China environment and 60dp
		// otherwise, so the fields line up.
		int type_width = 0;
		if(WQApplication.isChinaEnvironment()){
			type_width = WUtils.dipToPixel(54);
		}else{
			type_width = WUtils.dipToPixel(60);
		}
		TextView tvCompany = (TextView)findViewById(R.id.tvCompany);
		tvCompany.setMinimumWidth(type_width);
		tvCompany.setText(R.string.company);
		TextView tvUser = (TextView)findViewById(R.id.tvUser);
		tvUser.setMinimumWidth(type_width);
		tvUser.setText(R.string.username);
		TextView tvPwd = (TextView)findViewById(R.id.tvPwd);
		tvPwd.setMinimumWidth(type_width);
		tvPwd.setText(R.string.password);
		
		findViewById(com.garbenor.waiqing.ui.task.R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.viewLogo).setOnClickListener(this);
		mViewExperience.setOnClickListener(this);
		// The experience button starts hidden; each registered ExperienceBtnPlugin can then change
		// it.
		mViewExperience.setVisibility(View.GONE);

		for(LoginActivity.ExperienceBtnPlugin p : XApplication.getManagers(LoginActivity.ExperienceBtnPlugin.class)){
			p.onHandleExperienceBtn(this, mViewExperience);
		}
		VedioLiveDebugLog.write("XFLoginActivity onCreate");
		// On an X1 phone the user types nothing here; login goes through the system, and the
		// return skips the normal setup below.
		if(XunFangManager.mIsX1Phone){
			VedioLiveDebugLog.write("XFLoginActivity onCreate 1");
			llinput.setVisibility(View.GONE);
			findViewById(com.garbenor.waiqing.ui.task.R.id.btnOK).setVisibility(View.GONE);
			// mIsCanChange decides whether the system login is opened or the user is only told the
			// device is bound.
			if(XunFangManager.mIsCanChange){
				VedioLiveDebugLog.write("XFLoginActivity onCreate 2");
				lunchSetActivityForResult();
			}else{
				VedioLiveDebugLog.write("XFLoginActivity onCreate 3");
				final XDialog d = new XDialog(this);
				d.setTitle(getString(com.garbenor.waiqing_xunfang.R.string.duijiang_bound_tiptitle));
				d.setMessage(getString(com.garbenor.waiqing_xunfang.R.string.duijiang_bound_tip));
				d.setPositiveButton(getString(com.garbenor.waiqing_xunfang.R.string.duijiang_good), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				d.setCancelable(false);
				d.setCanceledOnTouchOutside(false);
				d.show();
			}
			return;
		}
		
		VedioLiveDebugLog.write("XFLoginActivity onCreate 4");
		// LoginFinishPlugin is registered only in the normal input mode.
		registerPlugin(new LoginFinishPlugin());
		
		mIsEditTextClickOutSideSwallowTouch = false;
		registerEditTextForClickOutSideHideIMM(mEditTextUser);
		registerEditTextForClickOutSideHideIMM(mEditTextCompany);
		registerEditTextForClickOutSideHideIMM(mEditTextPwd);
		
		// Company and user are refilled from saved preferences; the password field is left empty.
		mEditTextCompany.setText(WQSharedPreferenceDefine.getStringValue("com_name", ""));
        mEditTextUser.setText(WQSharedPreferenceDefine.getStringValue("httpuser", ""));
        if(SystemUtils.isDebug()){
        	// In debug builds, each tap on the company label fills all three fields from the next
        	// stored entry. Example: with two entries and index 0, the first tap shows entry 1 and
        	// the second wraps to entry 0.
        	findViewById(R.id.tvCompany).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mClickLoginInfos.size()>0){
						mClickLoginInfoIndex++;
						if(mClickLoginInfoIndex>=mClickLoginInfos.size()){
							mClickLoginInfoIndex=0;
						}
						LoginInfo li = mClickLoginInfos.get(mClickLoginInfoIndex);
						mEditTextCompany.setText(li.company);
						mEditTextUser.setText(li.name);
						mEditTextPwd.setText(li.pwd);
					}
				}
			});
        	try{
        		// Entries come from the "list" array of xbmods/logininfos.txt on external storage,
        		// and two default entries are added when none are parsed. Any exception in this
        		// block is ignored, which can leave the list empty so label taps do nothing.
        		JSONObject jo = WUtils.safeToJsonObject(FileHelper.readFileToString(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xbmods"+File.separator+"logininfos.txt"));
            	mClickLoginInfos.addAll(JsonParseUtils.parseArrays(jo, "list", LoginInfo.class));
            	if(mClickLoginInfos.size()==0){
            		mClickLoginInfos.add(new LoginInfo("tiyan00013", "demo_user", "PASSWORD_PLACEHOLDER"));
                	mClickLoginInfos.add(new LoginInfo("tiyan00013", "c1", "PASSWORD_PLACEHOLDER"));
            	}
        	}catch(Exception e){
        		
        	}
        }
    }
    
	/**
	 * Opens the login activity in the settings package for result code 1234, passing this app's
	 * package name; if that package is not found, only a stack trace is printed and the screen
	 * stays with its inputs hidden.
	 */
	private void lunchSetActivityForResult() {
		try {
			Context otherContext;
			otherContext = createPackageContext("com.android.settings", Context.CONTEXT_RESTRICTED);
			Intent intent = new Intent();
			intent.putExtra("package_name", this.getPackageName());
			intent.setClassName(otherContext, "com.garbenor.settings.XLoginActivity");
			startActivityForResult(intent, 1234);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for 1234 ends this screen; only RESULT_OK refreshes user info from the system
		// and opens MainActivity, and only when IMKernel.canLogin() is true.
		if (requestCode == 1234) {
			if(resultCode == RESULT_OK){
				//登录成功
				XunFangManager.updateUserInfoFromSystem();
				if(IMKernel.canLogin()){
					SystemUtils.launchActivity(XFLoginActivity.this, MainActivity.class);
				}
			}
			finish();
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs in every mode: user info is refreshed from the system and the login-running flag is
        // cleared.
        XunFangManager.updateUserInfoFromSystem();
        WQApplication.setLoginRunning(false);
    }

    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mHasTitle = false;
        ba.mActivityLayoutId = com.garbenor.waiqing_core.R.layout.activity_login;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == com.garbenor.waiqing.ui.task.R.id.btnOK){
        	String sCompany = SystemUtils.getTrimText(mEditTextCompany);
            String sUser = SystemUtils.getTrimText(mEditTextUser);
            String sPwd = SystemUtils.getTrimText(mEditTextPwd);
            // Fields are checked in the order company, user, password; the first empty one gets a
            // toast and nothing is sent.
            if(TextUtils.isEmpty(sCompany)){
            	mToastManager.show(R.string.login_toast_input_company);
            }else if(TextUtils.isEmpty(sUser)){
            	mToastManager.show(R.string.login_toast_input_user);
            }else if(TextUtils.isEmpty(sPwd)){
            	mToastManager.show(R.string.login_toast_input_pwd);
            }else{
            	// The company is saved, and cached server info is cleared both in memory and in
            	// storage before the login event carries user and password.
            	WQSharedPreferenceDefine.setStringValue("com_name", sCompany);
                WQApplication.setServerInfo(null);
                ServerInfo.delete();
                pushEvent(WQEventCode.HTTP_Login, sUser,sPwd,false);
            }
        }else if(id == R.id.viewLogo){
    		// Only debug builds react. Each tap reschedules run() for one second later, so taps
    		// must come within a second of each other; the fifth switches the server and resets
    		// the count.
    		if(SystemUtils.isDebug()){
    			mClickLogoTimes++;
    			if(mClickLogoTimes>=5){
    				URLUtils.switchServer();
    				mClickLogoTimes=0;
    			}
    			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
    			
    			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 1000);
    		}
        }else if(id == R.id.btnExperience){
        	SystemUtils.launchActivity(this, ExperienceRegisterActivity.class);
        }
    }
    
    /**
     * Posted one second after a logo tap; it resets the tap count when no further tap follows.
     */
    @Override
	public void run() {
		mClickLogoTimes=0;
	}

    
    /**
     * One stored debug login; the JSONObject constructor fills the fields from a JSON entry
     * through JsonParseUtils.parse.
     */
    protected static class LoginInfo{
    	String company;
    	String name;
    	String pwd;
    	
    	public LoginInfo(String company, String name, String pwd) {
			super();
			this.company = company;
			this.name = name;
			this.pwd = pwd;
		}

		public LoginInfo(JSONObject jo){
    		JsonParseUtils.parse(jo, this);
    	}
    }

}

/*
 * A singleton that drives the trial mode. The trial type is kept in shared preferences under
 * "exp_type", and a non-empty value marks the session as a trial. The manager adds the type to
 * each login request. On user initial, for a trial, it adds FunTimeManager and a UI plugin that
 * puts a switch button on FunctionActivity, exit texts on SettingActivity and a tip overlay on
 * LocusActivity; on release both are removed. It also shows the login screen's trial button from a
 * server query, and logs out on an "expenter_offline" IM notice.
 */
package com.garbenor.waiqing.ui.experience;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.LoginParamPlugin;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.im.IMNoticePlugin;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class ExperienceManager implements UserInitialListener,UserReleaseListener,LoginParamPlugin,
            LoginActivity.ExperienceBtnPlugin,IMNoticePlugin{
	
	/**
	 * Created eagerly; the constructor registers it with XApplication, so it is active as soon as
	 * this class loads.
	 */
	private static ExperienceManager instance = new ExperienceManager();
	
	/**
	 * Created on the first trial login and reused by later ones.
	 */
	private ExperienceUIPlugin mUIPlugin;
	
	public static ExperienceManager getInstance(){
		return instance;
	}
	
	private ExperienceManager(){
		XApplication.addManager(this);
	}
	
	public boolean isExperience(){
		// Any non-empty stored type counts as a trial; null or empty means a normal session.
		return !TextUtils.isEmpty(WQSharedPreferenceDefine.getStringValue("exp_type", null));
	}
	
	public void setExperienceType(String type){
		WQSharedPreferenceDefine.setStringValue("exp_type", type);
	}
	
	@Override
	public void onHandleExperienceBtn(BaseActivity activity, final View v) {
		final String event_code = "/experience/hasenter";
		// The runner is registered on every call, and the same path serves as the event code and
		// the url.
		AndroidEventManager.getInstance().registerEventRunner(event_code, new SimpleRunner(URLUtils.getCompleteUrl(event_code)));
		
		activity.registerActivityEventHandler(event_code, new BaseActivity.ActivityEventHandler() {

			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				// The button shows only when the reply has "has" true; after a failed request its
				// visibility is left unchanged.
				if(event.isSuccess()){
					JSONObject jo = event.findReturnParam(JSONObject.class);
					v.setVisibility(WUtils.safeGetBoolean(jo, "has")?View.VISIBLE:View.GONE);
				}
			}
		});
		activity.pushEventNoProgress(event_code, new Object[]{});
	}
	
	@Override
	public void onAddLoginParam(RequestParams rp, boolean bAuto) {
		// Only a manual login takes the type from the request's "ext_type" param. An auto login
		// reuses the stored type, and either way the stored value is sent as "exp_type".
		if(!bAuto){
			String type = rp.getUrlParams("ext_type");
			setExperienceType(type);
		}
		rp.add("exp_type", WQSharedPreferenceDefine.getStringValue("exp_type", null));
	}

	@Override
	public void onUserInitial(String user, boolean bAuto) {
		if(isExperience()){
			// Both are added only for trial sessions; the plugin instance is reused.
			XApplication.addManager(FunTimeManager.getInstance());
			if(mUIPlugin == null){
				mUIPlugin = new ExperienceUIPlugin();
			}
			XApplication.addManager(mUIPlugin);
		}
	}

	@Override
	public void onUserRelease(String user) {
		// Removed on every release, trial or not.
		XApplication.removeManager(FunTimeManager.getInstance());
		XApplication.removeManager(mUIPlugin);
	}
	
	@Override
	public void onHandleIMNotice(IMNotice notice) {
		// Only this notice type is handled; any other is ignored.
		if("expenter_offline".equals(notice.mType)){
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.experience_time_out);
			WQApplication.logout();
			// The relaunch is posted to the main thread handler after logout has run.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					// the trial's screens close, the login screen shows (opened when it is gone)
					AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched, new Object[]{});
					WQApplication.launchLoginNewTask();
				}
			});
		}
	}
	
	/**
	 * Adds a plugin to each new FunctionActivity, SettingActivity or LocusActivity; other screens
	 * get nothing.
	 */
	static class ExperienceUIPlugin implements ActivityCreateListener{

		private ExperienceUIPlugin(){
		}

		@Override
		public void onActivityCreate(BaseActivity activity) {
			if(activity instanceof FunctionActivity){
				
				activity.registerPlugin(new ActivityPlugin<BaseActivity>(){
					
					@Override
					protected void onPostCreate(Bundle savedInstanceState) {
						super.onPostCreate(savedInstanceState);
						TextView tv = (TextView) WUtils.addTextButtonInTitleLeft(mActivity.getViewTitle(),
								R.string.experience_switch);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Matches the timeout path: the launch event runs first. The
								// stored account and password are read before logout runs. Then
								// the choose screen opens with them, so a new practice type can
								// log in again.
								AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched, new Object[]{});
								Bundle b = new Bundle();
								b.putString("account", WQSharedPreferenceDefine.getStringValue("httpuser", null));
								b.putString("pwd", WQSharedPreferenceDefine.getStringValue("pwd", null));
								WQApplication.logout();
								SystemUtils.launchActivity(mActivity, 
										ExperienceChooseActivity.class, b);
							}
						});
					}
				});
			}else if(activity instanceof SettingActivity){
				activity.registerPlugin(new SettingActivityPlugin());
			}else if(activity instanceof LocusActivity){
				activity.registerPlugin(new TrackActivityPlugin());
			}
		}
	}
	
	/**
	 * Gives the settings logout button the trial exit text and its confirm message.
	 */
	private static class SettingActivityPlugin implements SettingActivity.LoginOutBtnPlugin{
		
		@Override
		public String getBtnText() {
			return WUtils.getString(R.string.experience_exit);
		}

		@Override
		public String getDialogMsg() {
			return WUtils.getString(R.string.experience_exit_dialog_msg);
		}

	}
	
	static class TrackActivityPlugin extends ActivityPlugin<BaseActivity>{

		protected View mViewExperienceTip;

		private TrackActivityPlugin(){
		}
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			// Built only once per plugin instance, even if onPostCreate runs again.
			if(mViewExperienceTip==null){
				mViewExperienceTip = SystemUtils.inflate(mActivity, R.layout.locus_experience_tip);
				TextView tvAccountTip = (TextView) mViewExperienceTip.findViewById(R.id.tvTipAccount);
				tvAccountTip.setText(mActivity.getString(R.string.experience_account_tip,
						VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser())));
				mViewExperienceTip.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	                    // Saves the "guiji" tip key when the overlay is dismissed.
	                    TipItem.save("guiji");
						mViewExperienceTip.setVisibility(View.GONE);
					}
				});
				// Added over the whole content area, so it covers the screen until OK is tapped.
				mActivity.addContentView(mViewExperienceTip, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
		
	}
	
}

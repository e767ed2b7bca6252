/*
 * Adds the video tab to the main screen and, once the HTTP login reply arrives, checks the user's
 * function ids against it. The nested helper loads the tab for VideoLiveListActivity and keeps the
 * hosting activity, which later serves as the dialog context. onHttpLogined stores the "fun_list"
 * ids on the first XunFangManager and persists them. It then reloads the tab and sets the settings
 * notification flag. If the ids hold neither the Control nor the QinWu id, a blocking dialog ends
 * the session. Login and tab loading can come in either order, and the onHttpLogined flag makes
 * sure that check runs once the activity is known.
 */
package com.garbenor.waiqing.xunfang.ui.video;

import android.app.Activity;
import android.content.DialogInterface;

import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.XDialog;
import com.garbenor.waiqing.activity.main.AsyncLoadMainTabHelpler;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.XunFangManager;
import com.garbenor.waiqing_xunfang.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLiveMainTabPlugin implements MainActivityTabPlugin , HttpLoginListener{
	
	/**
	 * Set by onHttpLogined and cleared by checkShowTip. When login finishes before any activity is
	 * known, the flag stays true so that onLoadTab runs the check later.
	 */
	private boolean onHttpLogined = false;
	private void checkShowTip(XunFangManager manger){
		// Cleared first so that a check still pending from login is not run a second time by
		// onLoadTab.
		onHttpLogined = false;
	
		boolean hasFunId_Control = manger.ContainFunid(XunFangManager.XunFang_FunId_Control);
		boolean hasFunId_QinWu = manger.ContainFunid(XunFangManager.XunFang_FunId_QinWu);
		if(!(hasFunId_Control || hasFunId_QinWu)){
			// The dialog is built inside a Runnable posted to the main-thread handler, whichever
			// thread calls this method.
			WQApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					XDialog d = new XDialog(mLoadHelper.activity);
					// The dialog can't be cancelled or dismissed by touch, so its only way out is
					// the positive button.
					d.setCancelable(false);
					d.setCanceledOnTouchOutside(false);
					d.setTitle(mLoadHelper.activity.getString(R.string.duijiang_authorization_tiptitle));
					d.setMessage(mLoadHelper.activity.getString(R.string.duijiang_authorization_tip));
					
					d.setPositiveButton(
							WUtils.getString(R.string.duijiang_good), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// Exit or logout runs on a background thread, and only the
									// launch of the login screen goes back to the UI thread.
									WQApplication.runOnBackground(new Runnable() {										
										@Override
										public void run() {			
											if(XunFangManager.mIsX1Phone){
												System.exit(0);											
											}else{
												WQApplication.logout();
												WQApplication.runOnUIThread(new Runnable() {										
													@Override
													public void run() {													
														SystemUtils.launchActivity(mLoadHelper.activity,
																WQApplication.getLoginClass());
														// Cleared after the launch, so onHttpLogined skips
														// checkShowTip until onLoadTab stores an activity
														// again.
														mLoadHelper.activity = null;
													}
												});
											}									
										}
									});
								}
							});
					
					d.show();
				}
			});
		}
	}
	
	
	private FunctionAsyncLoadMainTabHelper mLoadHelper = new FunctionAsyncLoadMainTabHelper();
	/**
	 * Stores the MainActivity in loadTab before it delegates to the base class. A non-null
	 * activity then means the tab has been loaded.
	 */
	private class FunctionAsyncLoadMainTabHelper extends AsyncLoadMainTabHelpler{
		private Activity activity;
		@Override
		public MainTabInfo loadTab(MainActivity activity) {
			this.activity = activity;
			return super.loadTab(activity);
		}
		
		@Override
		public MainTabInfo onLoadTab(MainActivity activity) {
			return new MainTabInfo(VideoLiveListActivity.class, 
					activity.getString(R.string.xunfang_jq_tab),
					R.drawable.xunfang_selector_tab_icon_home,
					0);
		}
		@Override
		public void saveIsShow(boolean bShow) {
			// The tab's shown state is persisted only as whether a TipItem keyed by mTipItemId
			// exists; readIsShow reports true whenever that record is present.
			if(bShow){
				TipItem.save(mTipItemId);
			}else{
				TipItem.delete(mTipItemId);
			}
		}
		@Override
		public Boolean readIsShow() {
			TipItem ti = TipItem.read(mTipItemId);
			return ti != null;
		}
	}
	
	private String mTipItemId = "function_tab_video";
	
	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		
		// Loading first makes sure mLoadHelper.activity is set before checkShowTip builds the
		// dialog with it.
		MainTabInfo mt = mLoadHelper.loadTab(activity);
		
		if(onHttpLogined){//保证登陆信息早于MainActivity的onLoadTab调用时执行
			Iterator<XunFangManager> it = WQApplication.
					 getManagers(XunFangManager.class).iterator();
			  XunFangManager manger;
			  // Only the first registered XunFangManager is checked; with none registered, nothing
			  // happens.
			  if(it.hasNext()){
				  manger = it.next();
				  checkShowTip(manger);
			  }
		}
		
		return mt;
	}

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		onHttpLogined = true;
	       Iterator<XunFangManager> it = WQApplication.
				 getManagers(XunFangManager.class).iterator();
		  XunFangManager manger;
		  if(it.hasNext()){
			  manger = it.next();
			  try {				  									
				  // If "fun_list" is missing or is not an array, getJSONArray throws and the prefs
				  // write, the tip check and the tab reload are all skipped. The onHttpLogined
				  // flag then stays true.
				  manger.mXunfan_Fun = JsonParseUtils.parseArrays(joRet.getJSONArray("fun_list"), String.class);
				  SharedPreferenceDefine.setStringSetValue("mXunfan_Fun", manger.mXunfan_Fun);  				  
				  if(mLoadHelper.activity!=null){
					  checkShowTip(manger);  	 
				  }
				  
				  // Example: with Control present and QinWu absent, newtab is true,
				  // reloadTab(true) runs and ShowMessageNotifySet becomes false. With both
				  // present, newtab is false and the flag becomes true.
				  boolean newtab=manger.ContainFunid(XunFangManager.XunFang_FunId_Control)
						  &&!manger.ContainFunid(XunFangManager.XunFang_FunId_QinWu);
				
				  mLoadHelper.reloadTab(newtab);
				  SettingActivity.ShowMessageNotifySet=newtab?false:true;
				  
			  } catch (JSONException e) {}   	
		  }
	}
}

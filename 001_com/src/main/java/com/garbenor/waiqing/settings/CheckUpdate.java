/*
 * Asks the server whether a newer app version exists and decides how to offer it. The constructor
 * registers CheckUpdateRunner for HTTP_CheckUpdate. check pushes that event with an is_auto flag,
 * and the runner posts the request and wraps the JSON reply in a Reply. onEventRunEnd receives
 * that Reply, and update then launches CheckUpdateActivity, starts a silent Wi-Fi download, or
 * opens the activity to install an apk already on disk. byUser and mReply belong to the instance,
 * while isWifiDownloading is static and shared.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckUpdate implements EventManager.OnEventListener{
	
	static final String TAG = "CheckUpdate";

	public CheckUpdate(Context context){
		mContext = context;
		// Every new instance registers the runner again.
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_CheckUpdate, new CheckUpdateRunner());
	}
	
	public void check(){
		check(false);
	}
	
	/**
	 * Set on each check and read later in onEventRunEnd and update, so a second check made before
	 * the reply arrives overwrites it.
	 */
	boolean byUser = false;
	public void check(boolean user){
		byUser = user;
		// Only automatic checks stop when the download status is 2.
		if(!byUser && DownloadHelper.getInstance().getStatus() == 2){
			WUtils.logd(TAG, "已经手动下载好安装包，等待安装");
			return;
		}
		if(DownloadHelper.getInstance().isDownloading()){
			// This reduces to byUser || !isWifiDownloading, so an automatic check stays silent
			// while the Wi-Fi background download runs.
			if(byUser || (!byUser && !isWifiDownloading)){
				CheckUpdateActivity.launch(mContext, mReply);
			}
			return;
		}
		
		// A version name starting with "a" ends the check before any dialog or request.
		if(SystemUtils.getVersionName(mContext).startsWith("a")){
			return;
		}
		if(mContext instanceof BaseActivity){
			BaseActivity xba = (BaseActivity) mContext;
			xba.showXProgressDialog();
			// The toast does not stop the request; the event is still pushed.
			if(!SystemUtils.isNetworkAvailable(mContext)){
				Toast.makeText(xba, xba.getString(R.string.toast_disconnect), Toast.LENGTH_LONG).show();
			}
		}
		// Sent as is_auto: "0" when the user started the check, "1" when it is automatic.
		AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_CheckUpdate, this, new Object[]{byUser?"0":"1"});
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == WQEventCode.HTTP_CheckUpdate){
			// The progress dialog is dismissed whether or not the request succeeded.
			if(mContext instanceof BaseActivity){
				BaseActivity xba = (BaseActivity) mContext;
				xba.dismissXProgressDialog();
			}
			if(event.isSuccess()){
				mReply = (Reply) event.getReturnParamAtIndex(0);
				// Only "1" counts as an update; any other value shows the toast, and only for user
				// checks.
				if("1".equals(mReply.is_update)){
					update();
				}else if(byUser){
					Toast.makeText(mContext, R.string.using_lastest_version, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void update() {
		DownloadHelper.getInstance().setmReply(mReply);
		
		//是否下载过，下载过了直接安装。
		String apkPath = DownloadHelper.getInstance().getFilePath();
		if(byUser || "1".equals(mReply.is_must)){//如果是强制更新，每次都要用界面提示。
			WUtils.logd(TAG, "以前的流程");
			CheckUpdateActivity.launch(mContext, mReply);
		}else{
			//要检查下apk是否正常，减少异常情况。
			if(isApkInvalid(apkPath)){
				WUtils.logd(TAG, "apk 无效,删除之");
				FileHelper.deleteFile(apkPath);
				// After the apk is deleted, a Wi-Fi connection starts a background download whose
				// listener clears the flag when it finishes.
				if(SystemUtils.isWifi(mContext)){
					WUtils.logd(TAG, "wifi下后台下载，");
					DownloadHelper.getInstance().setmDownloadListener(new MyDownloadListener());
					DownloadHelper.getInstance().download();
					isWifiDownloading = true;
				}else{//还是老的流程
					WUtils.logd(TAG, "以前的流程");
					CheckUpdateActivity.launch(mContext, mReply);
				}
			}else{
				WUtils.logd(TAG, "apk 有效,调用activity安装");
				Intent intent = new Intent(mContext,CheckUpdateActivity.class);
				intent.putExtra("bReady", true);
				intent.putExtra("path", apkPath);
				intent.putExtra("data", mReply);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				if(!(mContext instanceof Activity)){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
			}
		}
	}
	
	//true表示apk无效。
	private boolean isApkInvalid(String apkPath){
		// Returns true unless the archive parses and its versionName equals mReply.ver. With
		// server "2.1.0", a local "2.1.0" gives false and a local "2.0.9" gives true; any
		// exception also leaves true.
		boolean bValid = true;
		try {
			WUtils.logd(TAG, "isApkInvalid:apkPath " + apkPath);
			PackageManager pm= mContext.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			String serverApkVersionName = mReply.ver;
			WUtils.logd(TAG, "serverApkVersionName " + serverApkVersionName);
			if(pi!=null){//本地解析成功
				String localApkVersionName = pi.versionName;
				WUtils.logd(TAG, "localApkVersionName " + localApkVersionName);
				if(localApkVersionName.equals(serverApkVersionName)){//版本相同有效,不相同无效。
					bValid = false;
				}
			}else{//本地解析失败,无效。
				WUtils.logd(TAG, "local apk 解析出错" + apkPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bValid;
	}
	
	Context mContext;
	Reply mReply;
	/**
	 * Static, so it outlives the CheckUpdate instance that started the download.
	 */
	private static boolean isWifiDownloading = false;

	static class Reply implements Serializable{
		private static final long serialVersionUID = 1L;
		String is_update;
		String is_must;
		String title;
		String content;
		String ver;
		String url;
		long time;
		public Reply(JSONObject jo){
			// Fills this object's fields from the reply JSON.
			JsonParseUtils.parse(jo, this);
		}
		@Override
		public String toString() {
			return "Reply [is_update=" + is_update + ", is_must=" + is_must + ", title=" + title + ", content="
					+ content + ", ver=" + ver + ", url=" + url + "]";
		}
	}
	
	static class CheckUpdateRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams rp = new RequestParams();
			String is_auto = (String) event.getParamAtIndex(0);
			// A missing parameter defaults to "1", the automatic case.
			if(is_auto == null){
				is_auto = "1";
			}
			rp.add("is_auto", is_auto);
			
			// If doPost throws, the exception leaves onEventRun before setSuccess(true), so no
			// Reply is added.
			JSONObject jo = doPost(event, getUpdateURL(), rp);
			event.addReturnParam(new Reply(jo));
			event.setSuccess(true);
		}
		
		static String getUpdateURL(){
			int type = WUtils.getServerType();
			// The URL prefix depends on the configured server type.
			return URLUtils.getHttpPerfix(type)+URLUtils.CheckUpdate;
		}
	}
	//wifi下自动下载，非强制更新时用到。
	private static class MyDownloadListener implements DownloadHelper.DownloadListener{
		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onFinish(String filePath) {
			WUtils.logd(TAG, "wifi:onFinish");
			// Resets the status to 0 and clears isWifiDownloading. onFail and onCheckError only
			// log and leave the flag as it was.
			DownloadHelper.getInstance().setStatus(0);
			isWifiDownloading = false;
		}

		@Override
		public void onFail() {
			WUtils.logd(TAG, "wifi:onFail");
		}

		@Override
		public void onCheckError() {
			WUtils.logd(TAG, "wifi:onCheckError");
		}
		
	}
}

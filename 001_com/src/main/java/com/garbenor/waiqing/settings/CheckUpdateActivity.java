/*
 * An update screen that works with the DownloadHelper singleton: it gives the helper the reply,
 * sets itself as the helper's listener and mirrors the helper's downloading state. The download
 * button starts a download or, once a path is known from the launch extras or onFinish, installs
 * the package; a finished download installs at once. A reply with is_must "1" hides cancel and
 * ignores back. The listener is cleared in onDestroy, so callbacks stop once the screen is gone.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.ToastManager;
import com.garbenor.waiqing_core.R;

import java.io.File;

/**
 * Shows the new version the update check found: its title and notes, and downloads and installs
 * it. Opened with "bReady" and "path" when the package was downloaded already, it offers to
 * install it.
 */
public class CheckUpdateActivity extends Activity implements View.OnClickListener,DownloadHelper.DownloadListener{
	
	public static void launch(Context context,CheckUpdate.Reply reply){
		Intent intent = new Intent(context, CheckUpdateActivity.class);
		intent.putExtra("data", reply);
		// A context that is not an Activity, such as a service or the application, needs a new
		// task to start an activity.
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	private CheckUpdate.Reply	mReply;
	private ProgressBar			mProgressBar;
	private TextView			mTextViewProgress;
	private TextView			mButtonDownload;
	private String				mReadyPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_check_update);
		// mReply is null when the extra is missing; the texts then show empty strings, and the
		// helper keeps its earlier reply.
		mReply = (CheckUpdate.Reply)getIntent().getSerializableExtra("data");
		if(getIntent().getBooleanExtra("bReady", false)){
			mReadyPath = getIntent().getStringExtra("path");
		}
		((TextView)findViewById(R.id.tvTitle)).setText(mReply == null ? "" : mReply.title);
		((TextView)findViewById(R.id.tvContent)).setText(mReply == null ? "" : mReply.content);
		mProgressBar = (ProgressBar)findViewById(R.id.pb);
		mTextViewProgress = (TextView)findViewById(R.id.tvprogress);
		mButtonDownload = (TextView)findViewById(R.id.btnDialogDownload);
		mButtonDownload.setOnClickListener(this);
		View cancel = findViewById(R.id.btnDialogCancel);
		cancel.setOnClickListener(this);
		// a required update can't be put off
		if(mReply != null && "1".equals(mReply.is_must)){
			cancel.setVisibility(View.GONE);
		}
		if(mReadyPath != null){
			mButtonDownload.setText(R.string.update_install);
		}
		
		DownloadHelper dh = DownloadHelper.getInstance();
		if(mReply != null){
			// Only a non-null reply replaces the helper's, so reopening without data can still
			// download the last reply.
			dh.setmReply(mReply);
		}
		// Replaces any earlier listener, so a download already running now reports to this screen.
		dh.setmDownloadListener(this);
		// Reopening during a download shows the progress views and disables the button.
		showDownloading(dh.isDownloading());
	}
	
	private void showDownloading(boolean bDownloading){
		mProgressBar.setVisibility(bDownloading ? View.VISIBLE : View.GONE);
		mTextViewProgress.setVisibility(bDownloading ? View.VISIBLE : View.GONE);
		mButtonDownload.setEnabled(!bDownloading);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnDialogDownload){
			if(mReadyPath != null){
				install(mReadyPath);
			}else{
				showDownloading(true);
				// Resets the bar and the text to 0% before the first progress callback arrives.
				onProgress(0);
				DownloadHelper.getInstance().download();
			}
		}else if(id == R.id.btnDialogCancel){
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is blocked during a download unless background downloading is allowed; after that,
		// a required update blocks back anyway.
		if(DownloadHelper.getInstance().isDownloading() && !DownloadHelper.isRunningBackground()){
			ToastManager.getInstance(this).show(R.string.update_downloading);
			return;
		}
		if(mReply != null && "1".equals(mReply.is_must)){
			return;
		}
		super.onBackPressed();
	}
	
	private void install(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package is in the app's private files folder: the installer reads it through the
		// app's FileProvider, with a read grant.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try{
			startActivity(intent);
		}catch(Exception e){
			ToastManager.getInstance(this).show(R.string.update_install_fail);
		}
		// The screen finishes even when no installer could be started; the toast tells the user.
		finish();
	}

	@Override
	public void onProgress(int progress) {
		mProgressBar.setProgress(progress);
		mTextViewProgress.setText(progress + "%");
	}

	@Override
	public void onFinish(String filePath) {
		showDownloading(false);
		// Kept so a later tap on the button installs the file instead of downloading it again.
		mReadyPath = filePath;
		mButtonDownload.setText(R.string.update_install);
		install(filePath);
	}

	@Override
	public void onFail() {
		showDownloading(false);
		ToastManager.getInstance(this).show(R.string.update_download_fail);
	}

	@Override
	public void onCheckError() {
		// An incomplete file is handled like a failure: the helper is back at status 0, so a tap
		// starts a new download.
		showDownloading(false);
		ToastManager.getInstance(this).show(R.string.update_download_fail);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadHelper.getInstance().setmDownloadListener(null);
	}
}

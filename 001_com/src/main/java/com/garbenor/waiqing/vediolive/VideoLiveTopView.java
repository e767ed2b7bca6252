/*
 * Switches the top bar between three layouts: idle, recording and backup in progress, driven by
 * muxer and backup callbacks. After view injection, onAttachActivity calls onStopMediaMuxer(false)
 * to apply the idle layout. A Record start hides the exit, flash and camera-switch buttons, shows
 * the timer and right-aligns the backup button. startVedioBack adds the backup panel and frame
 * lines with a close-backup button. stopVedioBack replays the Record start with the stored size,
 * so it returns to the recording layout rather than to idle.
 */
package com.garbenor.waiqing.vediolive;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerio.camera.CameraUtil;
import com.gallerio.camera.RotateImageView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.vediolive.rencoder.MediaMuxerRunnable;
import com.garbenor.waiqing.vediolive.vedioback.VedioLiveBack;
import com.garbenor.waiqing_videolive.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoLiveTopView extends ActivityPlugin<BaseActivity> implements MediaMuxerRunnable.MediaMuxerListener, VedioLiveBack.VedioLiveBackStatusListener {

	/**
	 * width and height hold the last values passed to onStartMediaMuxer; stopVedioBack reuses them
	 * to replay that call.
	 */
	private int width;
	private int height;
	
	@ViewInject(idString="exit")
	ImageView exit;
	
	@ViewInject(idString="thumbphoto")
	ImageView thumbphoto;
	
	@ViewInject(idString="video")
	RotateImageView video;
	
	@ViewInject(idString="shot")
	RotateImageView shot;
	
	@ViewInject(idString="videoback")
	LinearLayout videoback;

	@ViewInject(idString="liner")
	View liner;
	@ViewInject(idString="linet")
	View linet;
	@ViewInject(idString="linel")
	View linel;
	@ViewInject(idString="lineb")
	View lineb;
	
	@ViewInject(idString="flashmode")
	RotateImageView flashmode;
	@ViewInject(idString="cameraid")
	RotateImageView cameraid;
	
	@ViewInject(idString="tvstadus")
	TextView tvstadus;
	@ViewInject(idString="tvnumber")
	TextView tvnumber;
	
	@ViewInject(idString="videobackup")
	TextView videobackup;
	
	@ViewInject(idString="lltime")
	LinearLayout lltime;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		FinalActivity.initInjectedView(this, activity.findViewById(R.id.rootview));
		// Applies the idle layout right after injection, because the view fields are null before
		// initInjectedView.
		onStopMediaMuxer(false);
	}
	
	@Override
	public void onStartMediaMuxer(VedioLiveManager.DeviceNumType star,int w,int h){
		// Exit is hidden for any start type, but the rest of the layout only changes for Record.
		exit.setVisibility(View.GONE);
		
		if(star == VedioLiveManager.DeviceNumType.Record){
			videoback.setVisibility(View.GONE);
			flashmode.setVisibility(View.GONE);
			cameraid.setVisibility(View.GONE);
			
			lltime.setVisibility(View.VISIBLE);
			videobackup.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) videobackup.getLayoutParams();
			// -1 is RelativeLayout.TRUE, so this adds right alignment to the backup button.
			localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			videobackup.setLayoutParams(localLayoutParams);
			
			videobackup.setText(R.string.video_backup);
			videobackup.setTextColor(0xff1b1b1b);
			videobackup.setBackgroundResource(R.drawable.top_btn_p);
			video.setImageResource(R.drawable.btn_recording);
			// The thumbnail is disabled while recording; the record and shot buttons stay enabled.
			CameraUtil.setViewEnable(thumbphoto, false);
			CameraUtil.setViewEnable(video, true);
			CameraUtil.setViewEnable(shot, true);
			
			// The frame lines are hidden here and are only shown while a backup runs.
			linet.setVisibility(View.GONE);
			liner.setVisibility(View.GONE);
			linel.setVisibility(View.GONE);
			lineb.setVisibility(View.GONE);
		}
		
		this.width = w;
		this.height = h;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onStopMediaMuxer(boolean isLocalRecord) {

		// A local-record stop leaves the current layout as it is; only a non-local stop returns to
		// idle.
		if(!isLocalRecord){
			exit.setVisibility(View.VISIBLE);
			videoback.setVisibility(View.GONE);
			flashmode.setVisibility(View.VISIBLE);
			cameraid.setVisibility(View.VISIBLE);
			
			lltime.setVisibility(View.GONE);
			videobackup.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) videobackup.getLayoutParams();
			// removeRule needs API 17, hence the NewApi suppression; it drops the right alignment
			// from the recording or backup layout before the button is centered.
			localLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			videobackup.setLayoutParams(localLayoutParams);
			
			videobackup.setText(R.string.video_backup);
			videobackup.setTextColor(0xff1b1b1b);
			videobackup.setBackgroundResource(R.drawable.top_btn_p);
			video.setImageResource(R.drawable.btn_recorder);
			CameraUtil.setViewEnable(thumbphoto, true);
			CameraUtil.setViewEnable(video, true);
			CameraUtil.setViewEnable(shot, true);
			
			linet.setVisibility(View.GONE);
			liner.setVisibility(View.GONE);
			linel.setVisibility(View.GONE);
			lineb.setVisibility(View.GONE);
		}
	}

	@Override
	public void startVedioBack() {
		// Backup layout: the backup panel is shown, and the button reads close-backup in white on
		// the top_btn background.
		videoback.setVisibility(View.VISIBLE);
		flashmode.setVisibility(View.GONE);
		cameraid.setVisibility(View.GONE);
		
		lltime.setVisibility(View.VISIBLE);
		videobackup.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) videobackup.getLayoutParams();
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		videobackup.setLayoutParams(localLayoutParams);
		
		videobackup.setText(R.string.video_closebackup);
		videobackup.setTextColor(0xffffffff);
		videobackup.setBackgroundResource(R.drawable.top_btn);
		video.setImageResource(R.drawable.btn_recording);
		tvstadus.setText(R.string.video_backuping);
		CameraUtil.setViewEnable(thumbphoto, false);
		CameraUtil.setViewEnable(video, true);
		CameraUtil.setViewEnable(shot, true);
		
		linet.setVisibility(View.VISIBLE);
		liner.setVisibility(View.VISIBLE);
		linel.setVisibility(View.VISIBLE);
		lineb.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void stopVedioBack() {
		// Stopping a backup replays a Record start with the stored size, so the bar goes back to
		// the recording layout.
		onStartMediaMuxer(VedioLiveManager.DeviceNumType.Record, width, height);
	}

	@Override
	public void vedioNumberChanged(int number) {
		// A count above 1 picks video_backuphasvisiter; 1, 0 or a negative number picks
		// video_backuphasnovisiter.
		if(number > 1){
			tvnumber.setText(R.string.video_backuphasvisiter);
		}else{
			tvnumber.setText(R.string.video_backuphasnovisiter);
		}
	}

	@Override
	public void startCloseVideoBack(boolean isLocalRecord) {
		// Only a local recording shows the long toast; otherwise nothing happens.
		if(isLocalRecord){
			Toast.makeText(mActivity, R.string.video_backup_recording, Toast.LENGTH_LONG).show();
		}
	}

}

/*
 * Shows an elapsed-recording clock and a blinking record indicator while a muxer session runs. A
 * muxer start sets the counter to 0 only when it is -1, starts the blink animation and posts the
 * timer, which reposts itself each second and prints the count as hh:mm:ss. A muxer stop cancels
 * the animation and the timer, but only a non-local stop resets the count and shows 00:00:00, so
 * after a local stop the next start keeps counting from where it left off.
 */
package com.garbenor.waiqing.vediolive;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.vediolive.rencoder.MediaMuxerRunnable;
import com.garbenor.waiqing_videolive.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoLiveRecordTime extends ActivityPlugin<BaseActivity> implements MediaMuxerRunnable.MediaMuxerListener{

	@ViewInject(idString="videorecordtime")
	TextView videorecordtime;
	@ViewInject(idString="recordball")
	ImageView recordball;
	
	private ObjectAnimator mObjAnim;
	/**
	 * -1 marks that no session is being counted; onStartMediaMuxer turns it into 0, and any other
	 * value is carried over into the next session.
	 */
	private int time = -1;
	private Runnable timer = new Runnable() {
		
		@Override
		public void run() {
			// Reposting first keeps the one-second tick chain alive until removeCallbacks runs on
			// stop, pause or destroy.
			videorecordtime.postDelayed(this, 1000);
			
			// For example, time 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05"; the value is
			// printed before the increment, so the first tick shows 00:00:00.
			int gethour = (time/60/60);
			int getmin = (time/60)%60;
			int getsecond = (time)%60;
			videorecordtime.setText(String.format("%02d:%02d:%02d", gethour,getmin,getsecond));
			time ++;
		}
	};
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		FinalActivity.initInjectedView(this, activity.findViewById(R.id.rootview));
	}
	
	@SuppressLint("NewApi")
	private void startRecordAnimation(){

		// Fades alpha 1 to 0 to 1 over 1000 ms and repeats forever, so the ball blinks once a
		// second until cancel is called.
		mObjAnim = ObjectAnimator.ofFloat(recordball, "alpha",1.0f, 0.0f,1.0f);
		mObjAnim.setDuration(1000);
		mObjAnim.setRepeatCount(ValueAnimator.INFINITE);
		mObjAnim.start();
	}
	
	@Override
	public void onStartMediaMuxer(VedioLiveManager.DeviceNumType star,int w,int h) {
		if(time == -1){
			time = 0;
		}
		startRecordAnimation();
		// post, not postDelayed, so the first tick runs right away instead of one second later.
		videorecordtime.post(timer);
	}

	@Override
	@SuppressLint("NewApi")
	public void onStopMediaMuxer(boolean isLocalRecord) {

		if(mObjAnim != null){
			mObjAnim.cancel();
		}
		videorecordtime.removeCallbacks(timer);
		// A local-record stop keeps the count, while any other stop clears it back to -1.
		if(!isLocalRecord){
			time = -1;
			videorecordtime.setText(String.format("%02d:%02d:%02d", 0,0,0));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videorecordtime.removeCallbacks(timer);
		
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		super.onDestroy();
		if(mObjAnim != null){
			mObjAnim.cancel();
			
		}
		videorecordtime.removeCallbacks(timer);
	}
	
}

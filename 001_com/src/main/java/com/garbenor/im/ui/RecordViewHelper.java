/*
 * Turns presses on one button into voice clips through the shared MediaRecordManager. onCreate
 * opens the manager, listens to it and takes the button's touches; onTouch starts and stops
 * recording, and the manager's callbacks report the outcome to the OnRecordListener. mRecording is
 * set when start asks the manager to record and cleared by whichever callback ends the clip, so
 * start, stop and interrupt callbacks that come while it is false are ignored. mCancel is set by
 * the touch and read only when the stop callback arrives. onDestroy stops, unregisters and closes
 * the manager, so it must come last.
 */
package com.garbenor.im.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garbenor.mediarecord.MediaRecordManager;

/**
 * Press-to-talk: holding the button records a voice clip (MediaRecordManager), releasing it ends
 * the clip, which the listener gets unless the touch was cancelled (slid off the button, as the
 * cancel handler decides) or too short. While recording, a tip shows the loudness with the talk
 * images.
 */
public class RecordViewHelper implements View.OnTouchListener,MediaRecordManager.OnRecordListener{
	
	public static interface OnRecordListener{
		/** False keeps the recording from starting. */
		public boolean onRecordCheck();
		
		public void onRecordStarted();
		
		public void onRecordEnded(String strRecordPath);
		
		public void onRecordFailed();
	}
	
	public static interface CancelHandler{
		/**
		 * Gets each move event, the button and the tip image, which is null while no tip is shown.
		 */
		public boolean isCancel(MotionEvent ev,View touchView,View tipView);
	}
	
	private OnRecordListener mListener;
	/**
	 * The move event's y is relative to the button, so this cancels once the finger is more than
	 * one button height above its top: with a height of 100 px, y -150 cancels and y -80 does not.
	 */
	private CancelHandler mCancelHandler = new CancelHandler() {
		@Override
		public boolean isCancel(MotionEvent ev, View touchView, View tipView) {
			return ev.getY() < -touchView.getHeight();
		}
	};
	private boolean mDelayHandleDown;
	private int[] mImageTalkResIds;
	
	private View mBtnPressTalk;
	private MediaRecordManager mRecordManager;
	private boolean mRecording;
	private boolean mCancel;
	private PopupWindow mTip;
	private ImageView mTipImage;
	
	public RecordViewHelper setOnRecordListener(OnRecordListener listener){
		mListener = listener;
		return this;
	}
	
	/**
	 * Starts recording only once the press has lasted a moment, so that a tap records nothing.
	 */
	public RecordViewHelper setDelayHandleDown(boolean delay){
		mDelayHandleDown = delay;
		return this;
	}
	
	public RecordViewHelper setCancelHandler(CancelHandler handler){
		mCancelHandler = handler;
		return this;
	}
	
	/**
	 * From quiet to loud.
	 */
	public RecordViewHelper setImageTalkResIds(int... resIds){
		mImageTalkResIds = resIds;
		return this;
	}
	
	public void onCreate(View btnPressTalk){
		mBtnPressTalk = btnPressTalk;
		mRecordManager = MediaRecordManager.getInstance(btnPressTalk.getContext());
		mRecordManager.open();
		mRecordManager.addOnRecordListener(this);
		btnPressTalk.setOnTouchListener(this);
	}
	
	public void onDestroy(){
		if(mRecordManager != null){
			stop(true);
			mRecordManager.removeOnRecordListener(this);
			mRecordManager.close();
			mRecordManager = null;
		}
	}
	
	public void onResume(){
	}
	
	public void onPause(){
		stop(true);
	}
	
	private final Runnable mDelayStart = new Runnable() {
		@Override
		public void run() {
			start();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mCancel = false;
			if(mDelayHandleDown){
				// The delayed start is removed on up or cancel, so a press shorter than 200 ms
				// never starts recording.
				v.postDelayed(mDelayStart, 200);
			}else{
				start();
			}
			v.setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger, so sliding back onto the button before release clears the cancel
			// again.
			mCancel = mCancelHandler.isCancel(event, v, mTipImage);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.removeCallbacks(mDelayStart);
			v.setPressed(false);
			// A system cancel always discards the clip, wherever the finger is.
			if(event.getAction() == MotionEvent.ACTION_CANCEL){
				mCancel = true;
			}
			// Only asks the manager to stop; the listener hears the outcome in onStoped, which
			// reads mCancel.
			stop(mCancel);
			return true;
		}
		return false;
	}
	
	private void start(){
		// mRecording is set before startRecord, so onStarted's check passes even if the manager
		// reports back within that call.
		if(mRecordManager == null || mRecording || (mListener != null && !mListener.onRecordCheck())){
			return;
		}
		mRecording = true;
		mRecordManager.startRecord();
	}
	
	private void stop(boolean cancel){
		// mRecording stays true until the manager reports the stop.
		mCancel = cancel;
		if(mRecording && mRecordManager != null){
			mRecordManager.stopRecord();
		}
		hideTip();
	}
	
	private void showTip(){
		// The popup is made once per recording, and only while the button is in a window, as
		// showAtLocation needs its token.
		if(mTip == null && mBtnPressTalk != null && mBtnPressTalk.getWindowToken() != null){
			mTipImage = new ImageView(mBtnPressTalk.getContext());
			if(mImageTalkResIds != null && mImageTalkResIds.length > 0){
				mTipImage.setImageResource(mImageTalkResIds[0]);
			}
			mTip = new PopupWindow(mTipImage, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			mTip.showAtLocation(mBtnPressTalk.getRootView(), android.view.Gravity.CENTER, 0, 0);
		}
	}
	
	private void hideTip(){
		if(mTip != null){
			mTip.dismiss();
			mTip = null;
			mTipImage = null;
		}
	}

	@Override
	public void onStarted(boolean bSuccess) {
		// A start result that comes when this helper did not start recording is ignored.
		if(!mRecording){
			return;
		}
		if(bSuccess){
			showTip();
			if(mListener != null){
				mListener.onRecordStarted();
			}
		}else{
			mRecording = false;
			if(mListener != null){
				mListener.onRecordFailed();
			}
		}
	}

	@Override
	public void onStoped(boolean bBeyondMinTime) {
		if(!mRecording){
			return;
		}
		mRecording = false;
		hideTip();
		if(mListener != null){
			// Short or cancelled clips are reported as failed; only otherwise does the listener
			// get the manager's file path.
			if(bBeyondMinTime && !mCancel){
				mListener.onRecordEnded(mRecordManager.getRecordFilePath());
			}else{
				mListener.onRecordFailed();
			}
		}
	}

	@Override
	public void onExceedMaxTime() {
		// Keeps the current cancel state, so reaching the time limit ends the clip like a release.
		stop(mCancel);
	}

	@Override
	public void onInterrupted() {
		if(mRecording){
			mRecording = false;
			hideTip();
			if(mListener != null){
				mListener.onRecordFailed();
			}
		}
	}

	@Override
	public void onDecibelChanged(double decibel) {
		if(mTipImage != null && mImageTalkResIds != null && mImageTalkResIds.length > 0){
			// 30 dB and below shows the first image, 90 dB and above the last.
			int index = (int)((decibel - 30) / 60 * mImageTalkResIds.length);
			// With four images, 60 dB gives (30 / 60) * 4 = 2, the third image; 100 dB gives 4.67,
			// cast to 4 and clamped to 3.
			index = Math.max(0, Math.min(mImageTalkResIds.length - 1, index));
			mTipImage.setImageResource(mImageTalkResIds[index]);
		}
	}
}

/*
 * startRecord and stopRecord both hand their MediaRecorder work to one single-thread executor, so
 * a stop queued after a start runs after it. The recorder and its start time are shared with
 * getDecibel under the object's lock. mIsRecording is volatile: it is set on the caller's thread
 * at start and cleared on the worker thread. The time-limit runnable is posted only after a
 * successful start, and every stop removes it.
 */
package com.garbenor.mediarecord;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the microphone to an AMR file with android.media.MediaRecorder. Starting and stopping
 * run on a thread of their own; the listener hears of the results on the main thread. A
 * recording stops by itself after TIME_RECORD_MAX milliseconds.
 */
public class AsyncMediaRecorder {
	
	/** the longest recording, in milliseconds */
	public static long TIME_RECORD_MAX = 60000;
	
	public static interface OnRecorderListener{
		public void onRecordStarted(boolean bSuccess);
		
		/** duration in milliseconds */
		public void onRecordStoped(long duration);
		
		public void onRecordExceedMaxTime();
		
		public void onRecordInterrupted();
	}
	
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	
	private OnRecorderListener mListener;
	private MediaRecorder mMediaRecorder;
	private long mStartTime;
	/**
	 * Set before the worker runs, so a second startRecord during setup returns at once. It is
	 * cleared on the worker when setup fails or after a stop.
	 */
	private volatile boolean mIsRecording;
	
	private Runnable mMaxTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if(mIsRecording){
				if(mListener != null){
					mListener.onRecordExceedMaxTime();
				}
				stopRecord();
			}
		}
	};
	
	public AsyncMediaRecorder(OnRecorderListener listener){
		mListener = listener;
	}
	
	public boolean isRecording(){
		return mIsRecording;
	}
	
	public void startRecord(final String filePath){
		if(mIsRecording){
			return;
		}
		mIsRecording = true;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean bSuccess = false;
				MediaRecorder recorder = null;
				try{
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(filePath);
					recorder.prepare();
					recorder.start();
					// Published under the lock so that getDecibel and stopRecord see the recorder
					// and its start time together.
					synchronized (AsyncMediaRecorder.this) {
						mMediaRecorder = recorder;
						mStartTime = System.currentTimeMillis();
					}
					bSuccess = true;
				}catch(Exception e){
					e.printStackTrace();
					// A recorder that failed in setup is released and never stored, so a later
					// stopRecord finds null and returns quietly.
					if(recorder != null){
						recorder.release();
					}
					mIsRecording = false;
				}
				final boolean bResult = bSuccess;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(bResult){
							// The limit counts from when the main thread handles this post, not
							// from recorder.start, so a recording may run a little past
							// TIME_RECORD_MAX.
							mHandler.postDelayed(mMaxTimeRunnable, TIME_RECORD_MAX);
						}
						if(mListener != null){
							mListener.onRecordStarted(bResult);
						}
					}
				});
			}
		});
	}
	
	public void stopRecord(){
		mHandler.removeCallbacks(mMaxTimeRunnable);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				MediaRecorder recorder;
				long start;
				synchronized (AsyncMediaRecorder.this) {
					recorder = mMediaRecorder;
					start = mStartTime;
					mMediaRecorder = null;
				}
				// Null when nothing started or an earlier stop already took the recorder, so a
				// repeated stop makes no listener call.
				if(recorder == null){
					return;
				}
				boolean bInterrupted = false;
				try{
					recorder.stop();
				}catch(Exception e){
					// stop fails when nothing was recorded
					bInterrupted = true;
				}
				recorder.release();
				mIsRecording = false;
				// Measured from the stored start time: a start at 1000 ms and this line at 4500 ms
				// give 3500.
				final long duration = System.currentTimeMillis() - start;
				final boolean bResultInterrupted = bInterrupted;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mListener != null){
							if(bResultInterrupted){
								mListener.onRecordInterrupted();
							}else{
								mListener.onRecordStoped(duration);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * The loudness of the sound since the last call, in decibels; 0 when not recording.
	 */
	public double getDecibel(){
		synchronized (this) {
			if(mMediaRecorder == null){
				return 0;
			}
			try{
				int amplitude = mMediaRecorder.getMaxAmplitude();
				// 20·log10 of the amplitude: 1000 gives 60, while 0 and 1 give 0.
				return amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
			}catch(Exception e){
				return 0;
			}
		}
	}
	
	public void release(){
		mHandler.removeCallbacks(mMaxTimeRunnable);
		stopRecord();
		// The queued stop still runs, since shutdown lets tasks already submitted finish.
		mExecutor.shutdown();
	}
}

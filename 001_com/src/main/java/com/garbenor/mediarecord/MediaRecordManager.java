package com.garbenor.mediarecord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records voice clips into one AMR file of the app's cache folder, which each recording
 * replaces, and tells its listeners of the recording's progress on the main thread. Users call
 * open when they begin and close when they are done.
 */
public class MediaRecordManager implements AsyncMediaRecorder.OnRecorderListener,Runnable{
	
	public static interface OnRecordListener{
		public void onStarted(boolean bSuccess);
		
		/** bBeyondMinTime: the clip is at least MIN_RECORD_TIME long */
		public void onStoped(boolean bBeyondMinTime);
		
		public void onExceedMaxTime();
		
		public void onInterrupted();
		
		public void onDecibelChanged(double decibel);
	}
	
	/** milliseconds; a shorter clip is reported as not beyond the min time */
	public static final long MIN_RECORD_TIME = 1000;
	
	private static final long DECIBEL_INTERVAL = 100;
	
	private static MediaRecordManager sInstance;
	
	public static synchronized MediaRecordManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new MediaRecordManager(context.getApplicationContext());
		}
		return sInstance;
	}
	
	private Context mContext;
	private AsyncMediaRecorder mRecorder;
	private int mOpenCount;
	private List<OnRecordListener> mListeners = new ArrayList<OnRecordListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private MediaRecordManager(Context context){
		mContext = context;
	}
	
	public void open(){
		if(mOpenCount++ == 0){
			mRecorder = new AsyncMediaRecorder(this);
		}
	}
	
	public void close(){
		if(mOpenCount > 0 && --mOpenCount == 0){
			mHandler.removeCallbacks(this);
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	public void addOnRecordListener(OnRecordListener listener){
		if(!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	public void removeOnRecordListener(OnRecordListener listener){
		mListeners.remove(listener);
	}
	
	private List<OnRecordListener> getListeners(){
		return new ArrayList<OnRecordListener>(mListeners);
	}
	
	public String getRecordFilePath(){
		File dir = mContext.getExternalCacheDir();
		if(dir == null){
			dir = mContext.getCacheDir();
		}
		return new File(dir, "record.amr").getAbsolutePath();
	}
	
	public boolean isRecording(){
		return mRecorder != null && mRecorder.isRecording();
	}
	
	public void startRecord(){
		if(mRecorder == null){
			open();
		}
		mRecorder.startRecord(getRecordFilePath());
	}
	
	public void stopRecord(){
		mHandler.removeCallbacks(this);
		if(mRecorder != null){
			mRecorder.stopRecord();
		}
	}

	@Override
	public void onRecordStarted(boolean bSuccess) {
		if(bSuccess){
			mHandler.postDelayed(this, DECIBEL_INTERVAL);
		}
		for(OnRecordListener l : getListeners()){
			l.onStarted(bSuccess);
		}
	}

	@Override
	public void onRecordStoped(long duration) {
		mHandler.removeCallbacks(this);
		for(OnRecordListener l : getListeners()){
			l.onStoped(duration >= MIN_RECORD_TIME);
		}
	}

	@Override
	public void onRecordExceedMaxTime() {
		for(OnRecordListener l : getListeners()){
			l.onExceedMaxTime();
		}
	}

	@Override
	public void onRecordInterrupted() {
		mHandler.removeCallbacks(this);
		for(OnRecordListener l : getListeners()){
			l.onInterrupted();
		}
	}

	/**
	 * Reports the loudness while recording.
	 */
	@Override
	public void run() {
		if(isRecording()){
			double decibel = mRecorder.getDecibel();
			for(OnRecordListener l : getListeners()){
				l.onDecibelChanged(decibel);
			}
			mHandler.postDelayed(this, DECIBEL_INTERVAL);
		}
	}
}

package com.garbenor.common.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one voice clip file at a time with android.media.MediaPlayer and tells its listeners when
 * a clip starts, stops, fails or plays to its end. Users call initial when they begin to use it
 * and release when they are done; the MediaPlayer is freed when the last one released.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	
	public static interface OnVoicePlayListener{
		public void onVoicePlayStarted(VoicePath path);
		
		public void onVoicePlayStoped(VoicePath path);
		
		public void onVoicePlayErrored(VoicePath path);
		
		public void onVoicePlayCompletioned(VoicePath path);
	}
	
	/**
	 * A clip given by its file path; equal when the paths are.
	 */
	public static class SimpleVoicePath implements VoicePath{
		
		private String mPath;
		
		public SimpleVoicePath(String path){
			mPath = path;
		}

		@Override
		public String getVoiceFilePath() {
			return mPath;
		}
		
		@Override
		public boolean equals(Object o) {
			if(this == o){
				return true;
			}
			if(!(o instanceof SimpleVoicePath)){
				return false;
			}
			return TextUtils.equals(mPath, ((SimpleVoicePath)o).mPath);
		}
		
		@Override
		public int hashCode() {
			return mPath == null ? 0 : mPath.hashCode();
		}
	}
	
	private static VoicePlayer sInstance;
	
	public static synchronized VoicePlayer getInstance(){
		if(sInstance == null){
			sInstance = new VoicePlayer();
		}
		return sInstance;
	}
	
	private MediaPlayer mMediaPlayer;
	private VoicePath mPlayingPath;
	private int mInitialCount;
	private List<OnVoicePlayListener> mListeners = new ArrayList<OnVoicePlayListener>();
	
	private VoicePlayer(){
	}
	
	public void initial(){
		++mInitialCount;
	}
	
	public void release(){
		if(mInitialCount > 0){
			--mInitialCount;
		}
		if(mInitialCount == 0){
			stop();
			if(mMediaPlayer != null){
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
	
	public void addVoicePlayListener(OnVoicePlayListener listener){
		if(!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	public void removeVoicePlayListener(OnVoicePlayListener listener){
		mListeners.remove(listener);
	}
	
	private List<OnVoicePlayListener> getListeners(){
		return new ArrayList<OnVoicePlayListener>(mListeners);
	}
	
	/**
	 * Stops the clip that plays, then plays this one.
	 */
	public void play(VoicePath path){
		stop();
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
		}
		mPlayingPath = path;
		try{
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path.getVoiceFilePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}catch(Exception e){
			e.printStackTrace();
			mPlayingPath = null;
			mMediaPlayer.reset();
			for(OnVoicePlayListener l : getListeners()){
				l.onVoicePlayErrored(path);
			}
			return;
		}
		for(OnVoicePlayListener l : getListeners()){
			l.onVoicePlayStarted(path);
		}
	}
	
	public void stop(){
		VoicePath path = mPlayingPath;
		if(path != null){
			mPlayingPath = null;
			try{
				mMediaPlayer.stop();
			}catch(Exception e){
				e.printStackTrace();
			}
			mMediaPlayer.reset();
			for(OnVoicePlayListener l : getListeners()){
				l.onVoicePlayStoped(path);
			}
		}
	}
	
	public boolean isPlaying(){
		return mPlayingPath != null;
	}
	
	public boolean isPlaying(VoicePath path){
		return mPlayingPath != null && mPlayingPath.equals(path);
	}
	
	/**
	 * Milliseconds into the clip that plays; 0 when none does.
	 */
	public int getCurrentPlayPosition(){
		if(mPlayingPath == null){
			return 0;
		}
		try{
			return mMediaPlayer.getCurrentPosition();
		}catch(Exception e){
			return 0;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		VoicePath path = mPlayingPath;
		if(path != null){
			mPlayingPath = null;
			mp.reset();
			for(OnVoicePlayListener l : getListeners()){
				l.onVoicePlayCompletioned(path);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VoicePath path = mPlayingPath;
		mPlayingPath = null;
		mp.reset();
		if(path != null){
			for(OnVoicePlayListener l : getListeners()){
				l.onVoicePlayErrored(path);
			}
		}
		return true;
	}
}

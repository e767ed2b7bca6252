/*
 * Drives voice-clip views within an activity. Each clip view keeps a ViewHolder as its tag, and
 * the plugin tracks which holder shows which path, which http paths have a local copy, and which
 * paths were played. Clicks either toggle playback on the shared VoicePlayer or start an HTTP
 * download event. Download results and player callbacks then walk the holder map and switch the
 * matching views between downloading, playing, played and unplayed, which subclasses draw.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePlayVoiceActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements View.OnClickListener,EventManager.OnEventListener,VoicePlayer.OnVoicePlayListener{
	
	/**
	 * Maps an http path to its local copy; an entry exists only after a successful download or
	 * after a click found the cached file.
	 */
	private HashMap<String, SimpleVoicePath> mMapUrlToPath = new HashMap<String, SimpleVoicePath>();
	/**
	 * Records the path each holder currently shows; a recycled holder is overwritten, and a holder
	 * hidden for an empty path is removed.
	 */
	private HashMap<ViewHolder, String> mMapHolderToUrl = new HashMap<ViewHolder, String>();
	private HashMap<String, Boolean> mCachePlayed = new HashMap<String, Boolean>();
	
	/**
	 * True only while one of the updateUI methods runs; exposed through isFromUpdate.
	 */
	private boolean mIsFromUpdate;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		VoicePlayer.getInstance().initial();
		VoicePlayer.getInstance().addVoicePlayListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VoicePlayer.getInstance().removeVoicePlayListener(this);
		VoicePlayer.getInstance().release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VoicePlayer.getInstance().stop();
	}
	
	/**
	 * 根据语音路劲是否http分辨改用网络播放还是本地文件播放
	 * 
	 * */
	public void updateUI(View v,String voicePath,int seconds){
		if(voicePath.startsWith("http")){
			updateUIHttpPath(v, voicePath, seconds);
		}else{
			updateUIFilePath(v, voicePath);
		}
	}
	
	/**
	 * With no known local copy, the state is downloading if a download is running, otherwise
	 * played or unplayed. With a local copy, it is playing if the player is on that copy,
	 * otherwise played or unplayed.
	 */
	public void updateUIHttpPath(View v,String voicePath,int seconds){
		mIsFromUpdate = true;
		// An empty path hides the view and drops its holder, so later events no longer touch it.
		if(TextUtils.isEmpty(voicePath)){
			v.setVisibility(View.GONE);
			ViewHolder holder = (ViewHolder) v.getTag();
			if(holder != null){
				mMapHolderToUrl.remove(holder);
			}
		}else{
			v.setVisibility(View.VISIBLE);
			ViewHolder holder = getViewHolder(v,voicePath);
			mMapHolderToUrl.put(holder, voicePath);
			SimpleVoicePath p = mMapUrlToPath.get(voicePath);
			if(p == null){
				if(isDownloading(voicePath)){
					setDownloadingState(holder);
				}else {
					if(isPlayed(voicePath)){
						setPlayedState(holder);
					}else{
						setUnPlayState(holder);
					}
				}
			}else{
				if(VoicePlayer.getInstance().isPlaying(p)){
					setPlayingState(holder);
				}else{
					if(isPlayed(p.mHttpPath)){
						setPlayedState(holder);
					}else{
						setUnPlayState(holder);
					}
				}
			}
			showSeconds(holder.mTextViewVoice, seconds);
		}
		mIsFromUpdate = false;
	}
	
	/**
	 * A path missing from mCachePlayed is looked up by id in the VoicePlayed table on every call.
	 */
	public boolean isPlayed(String voicePath){
		Boolean play = mCachePlayed.get(voicePath);
		if(play == null){
			Object obj = XDB.getInstance().readById("VoicePlayed", voicePath, true);
			play = obj == null ? false : true;
		}
		return play;
	}
	
	/**
	 * A local file is never shown as unplayed: it is playing if the player is on it, otherwise
	 * played.
	 */
	public void updateUIFilePath(View v,String voicePath){
		mIsFromUpdate = true;
		if(TextUtils.isEmpty(voicePath)){
			v.setVisibility(View.GONE);
			ViewHolder holder = (ViewHolder) v.getTag();
			if(holder != null){
				mMapHolderToUrl.remove(holder);
			}
		}else{
			v.setVisibility(View.VISIBLE);
			ViewHolder holder = getViewHolder(v,voicePath);
			mMapHolderToUrl.put(holder, voicePath);
			if(VoicePlayer.getInstance().isPlaying(new SimpleVoicePath(voicePath, voicePath))){
				setPlayingState(holder);
			}else{
				setPlayedState(holder);
			}
			// The parsed duration is divided by 1000 and truncated, so 4500 shows as 4.
			int seconds = (int) AmrParse.parseDuration(voicePath);
			showSeconds(holder.mTextViewVoice,seconds / 1000);
		}
		mIsFromUpdate = false;
	}
	
	/**
	 * A new holder is built once per view and stored as its tag; a recycled view keeps its holder
	 * and only gets the new path.
	 */
	protected ViewHolder getViewHolder(View v,String voicePath){
		Object obj = v.getTag();
		ViewHolder holder;
		if(obj == null){
			holder = onCreateViewHolder(v,voicePath);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) obj;
			holder.mVoicePath = voicePath;
		}
		return holder;
	}
	
	public ViewHolder onCreateViewHolder(View v,String voicePath){
		ViewHolder holder = new ViewHolder(voicePath);
		holder.mImageViewVoice = (ImageView) v.findViewById(R.id.ivVoice);
		holder.mTextViewVoice = (TextView) v.findViewById(R.id.tvVoice);
		holder.mViewDownloading = v.findViewById(R.id.pbVoice);
		v.setOnClickListener(this);
		return holder;
	}
	
	public abstract void setDownloadingState(ViewHolder holder);
	public abstract void setPlayingState(ViewHolder holder);
	public abstract void setPlayedState(ViewHolder holder);
	public abstract void setUnPlayState(ViewHolder holder);
	public abstract void showSeconds(TextView textView,int seconds);
	
	public boolean isFromUpdate(){
		return mIsFromUpdate;
	}

	/**
	 * For an http path with a known copy, playback toggles. Otherwise, unless a download is
	 * already running, a cached file found on disk is registered and played, or a download into
	 * the cache path starts. Local paths always toggle directly.
	 */
	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder.mVoicePath.startsWith("http")){
			String voicePath = holder.mVoicePath;
			SimpleVoicePath p = mMapUrlToPath.get(voicePath);
			if(p == null){
				if(!isDownloading(voicePath)){
					String localPath = FilePaths.getUrlFileCachePath(voicePath);
					if(FileHelper.isFileExists(localPath)){
						p = new SimpleVoicePath(voicePath, localPath);
						mMapUrlToPath.put(voicePath, p);
						togglePlayPath(p);
					}else{
						// These params, the url and then the cache path, are the ones
						// isDownloading matches and onEventRunEnd reads back by index.
						AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_Download, 
								this, voicePath,localPath);
						setDownloadingState(holder);
					}
				}
			}else{
				togglePlayPath(p);
			}
		}else{
			String path = holder.mVoicePath;
			SimpleVoicePath p = new SimpleVoicePath(path, path);
			togglePlayPath(p);
		}
	}
	
	/**
	 * SimpleVoicePath equality compares local file paths, so a fresh instance for the same file
	 * matches the one playing.
	 */
	public void togglePlayPath(SimpleVoicePath p){
		if(VoicePlayer.getInstance().isPlaying(p)){
			stopPlay();
		}else{
			VoicePlayer.getInstance().play(p);
		}
	}
	
	public void stopPlay(){
		VoicePlayer.getInstance().stop();
	}

	@Override
	public void onEventRunEnd(Event event) {
		// On success, every holder showing the url turns played, and the clip is saved as played
		// and started, but only if some holder still shows it. On failure, matching holders revert
		// to unplayed.
		if(event.getEventCode() == EventCode.HTTP_Download){
			String httpPath = (String) event.getParamAtIndex(0);
			if(event.isSuccess()){
				SimpleVoicePath p = new SimpleVoicePath(httpPath, (String) event.getParamAtIndex(1));
				mMapUrlToPath.put(httpPath, p);
				ViewHolder holderFirst = null;
				for(Map.Entry<ViewHolder, String> e : mMapHolderToUrl.entrySet()){
					if(httpPath.equals(e.getValue())){
						holderFirst = e.getKey();
						setPlayedState(holderFirst);
					}
				}
				if(holderFirst != null){
					savePlayed(httpPath);
					VoicePlayer.getInstance().play(p);
				}
			}else{
				for(Map.Entry<ViewHolder, String> e : mMapHolderToUrl.entrySet()){
					if(httpPath.equals(e.getValue())){
						setUnPlayState(e.getKey());
					}
				}
			}
		}
	}

	@Override
	public void onVoicePlayStarted(VoicePath path) {
		if(path instanceof SimpleVoicePath){
			SimpleVoicePath vp = (SimpleVoicePath)path;
			for(Map.Entry<ViewHolder, String> e : mMapHolderToUrl.entrySet()){
				if(vp.mHttpPath.equals(e.getValue())){
					setPlayingState(e.getKey());
				}
			}
		}
	}
	
	public void savePlayed(final String httpPath){
		// put returns the previous value, so the background database write happens only the first
		// time a path is marked played in memory.
		Boolean played = mCachePlayed.put(httpPath, true);
		if(played == null || played == false){
			WQApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					XDB.getInstance().updateOrInsert("VoicePlayed", new IDObject(httpPath));
				}
			});
		}
	}

	@Override
	public void onVoicePlayStoped(VoicePath path) {
		// Stop and completion both mark every holder showing the http path as played and record
		// the path once.
		if(path instanceof SimpleVoicePath){
			SimpleVoicePath vp = (SimpleVoicePath)path;
			ViewHolder holderFirst = null;
			for(Map.Entry<ViewHolder, String> e : mMapHolderToUrl.entrySet()){
				if(vp.mHttpPath.equals(e.getValue())){
					holderFirst = e.getKey();
					setPlayedState(holderFirst);
				}
			}
			if(holderFirst != null){
				savePlayed(vp.mHttpPath);
			}
		}
	}

	@Override
	public void onVoicePlayErrored(VoicePath path) {
		
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath path) {
		onVoicePlayStoped(path);
	}
	
	/**
	 * Counts as downloading only while an HTTP_Download event with this url and its cache path is
	 * running.
	 */
	public boolean isDownloading(String httpPath){
		return AndroidEventManager.getInstance().isEventRunning(EventCode.HTTP_Download, 
				httpPath,FilePaths.getUrlFileCachePath(httpPath));
	}
	
	public static class ViewHolder{
		public String mVoicePath;
		public ImageView mImageViewVoice;
		public TextView mTextViewVoice;
		public View mViewDownloading;
		
		public ViewHolder(String voicePath){
			mVoicePath = voicePath;
		}
	}
	
	/**
	 * mHttpPath is the key for finding holders, and mPath is the file the player opens; for a
	 * local clip the two are equal.
	 */
	private static class SimpleVoicePath implements VoicePath{
		
		String mHttpPath;
		String mPath;
		
		public SimpleVoicePath(String httpPath,String path){
			mHttpPath = httpPath;
			mPath = path;
		}

		@Override
		public String getVoiceFilePath() {
			return mPath;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
            if(o == null || !(o instanceof SimpleVoicePath)){
            	return false;
            }
            SimpleVoicePath p = (SimpleVoicePath)o;
            return TextUtils.equals(mPath, p.mPath);
		}
		
	}
	
}

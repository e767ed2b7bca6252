/*
 * Plays one video in a full-screen activity, caching network videos to a local file and only
 * playing ranges that the cache already holds. onCreate derives the cache path, and init builds
 * the cache info (saveinfo) and the downloader (vdl), which share mHandler. When the surface is
 * created, a MediaPlayer is built. Non-network URLs are prepared directly, and others go through
 * vdl, whose CACHE_VIDEO_READY message loads localUrl. A one-second VIDEO_STATE_UPDATE loop on
 * mHandler updates the time display and seekbar. It pauses when too little is cached ahead and
 * resumes or completes a pending seek once enough is cached. Lifecycle methods persist saveinfo
 * and cancel the download.
 */
package com.garbenor.waiqing.vediolive.vedioplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;
import com.garbenor.waiqing.vediolive.vedioplay.XBQWVideoSaveInfo.VideoInfo;
import com.garbenor.waiqing_videolive.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class XBQWVideoPlayer extends BaseActivity implements XBQWVideoSaveInfo.CheckIsBufferedListener, View.OnClickListener{

	/**
	 * Message codes for mHandler, which is also handed to the downloader; VIDEO_STATE_UPDATE
	 * drives the one-second polling loop and the CACHE_ codes report cache progress.
	 */
	public static final int VIDEO_STATE_UPDATE = 0;
	public static final int CACHE_VIDEO_READY = 1;	
	public static final int CACHE_DOWN_UPDATE = 2;
	public static final int CACHE_LOADING_SIZEUPDATE = 3;
	public static final int CACHE_LOADING_UPDATE = 4;
	public static final int CACHE_LOADING_FAILED = 5;
	
	/**
	 * remoteUrl comes from the intent; localUrl is the cache file path derived from it in
	 * initParams.
	 */
	private String localUrl,remoteUrl;
	@ViewInject(idString = "surfaceview")
	private SurfaceView surfaceview;
	
	@ViewInject(idString = "cropbtn")
	private ImageView cropbtn;
	
	@ViewInject(idString = "playbtn")
	private ImageView playbtn;
	
	@ViewInject(idString = "videoseekbar")
	private SeekBar videoseekbar;
	
	@ViewInject(idString="tvname")
	private TextView tvname;
	
	@ViewInject(idString="tvlocation")
	private TextView tvlocation;
	
	@ViewInject(idString="tvcurtime")
	private TextView tvcurtime;
	
	@ViewInject(idString="tvtotaltime")
	private TextView tvtotaltime;
	
	@ViewInject(idString="tvprogress")
	private TextView tvprogress;
	
	@ViewInject(idString="progressBar")
	private LinearLayout progressBar;
	
	@ViewInject(idString="backimg")
	private ImageView backimg;
	
	@ViewInject(idString="rootview")
	private RelativeLayout rootview;
	
	private XBQWVideoSaveInfo saveinfo;
	private XBQWVideoDownloder vdl;
	private MediaPlayer mediaPlayer; 
	private int videoheigt,videowidth,rootviewwidth,rootviewheigt;
	/**
	 * isplay only decides the play button icon. firstpaly stays true until the first tick after a
	 * player is built, and clicks are ignored meanwhile. userpaused is true while the seekbar is
	 * dragged or a seek target waits for the cache, and onSeekComplete clears it.
	 */
	private boolean isplay,firstpaly = true,userpaused;
	/**
	 * Target position in ms of a seek still waiting for the cache; -1 while a drag is in progress
	 * and no target is chosen yet.
	 */
	private long videoPlayPositionWithSeekbar;
	
	/**
	 * False when no remote URL was given; then saveinfo and vdl are never built, so lifecycle
	 * methods check this before using them.
	 */
	boolean initSuccess = true;
	private final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Once the download is shut down or the player released, messages are dropped, and
			// because no tick is rescheduled the polling loop ends too.
			if(vdl.isShutdown() || mediaPlayer == null){
				return;
			}
			switch (msg.what) {
			case VIDEO_STATE_UPDATE:
				if(!userpaused){
					// First tick after preparing: it restores saveinfo.videoPlayPosition. If 5000
					// ms from there are not cached, it waits like a seek in progress; otherwise it
					// seeks, and onSeekComplete restarts polling.
					if(firstpaly){
						userpaused = true;
						if(!saveinfo.nextMovieCanPlay(saveinfo.videoPlayPosition,5000, XBQWVideoPlayer.this)){
							progressBar.setVisibility(View.VISIBLE);
							tvprogress.setText("0%");
							ArrayList<VideoInfo> list = saveinfo.getNeedWaiteVideo(saveinfo.videoPlayPosition,5000);
							progressBar.setTag(R.id.tvprogress,list);
							if(list.size() > 0){
								Message notifymsg = mHandler.obtainMessage();
								notifymsg.what = XBQWVideoPlayer.CACHE_DOWN_UPDATE;
								notifymsg.obj = list.get(0);
								mHandler.sendMessage(notifymsg);
							}
							videoPlayPositionWithSeekbar = saveinfo.videoPlayPosition;
							isplay = false;
							updatePlay();
							// The break below skips the shared reschedule at the end, so the
							// waiting branch posts its own next tick while the seeking branch
							// relies on onSeekComplete.
							mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
						}else{
							mediaPlayer.seekTo((int) saveinfo.videoPlayPosition);
							isplay = true;
							updatePlay();
						}
						
						firstpaly = false;
						videoseekbar.setEnabled(true);
						break;
						
					}else{
						saveinfo.videoPlayPosition = mediaPlayer.getCurrentPosition();
						long duration = saveinfo.timelength;
						tvcurtime.setText(transtimetostr(saveinfo.videoPlayPosition));
						tvtotaltime.setText(transtimetostr(duration));
						videoseekbar.setSecondaryProgress(saveinfo.getCachepercent());
						// A zero duration is replaced by 1 to avoid dividing by zero; e.g.
						// position 30000 ms of 120000 ms gives 25 percent.
						int playpercent = (int) (saveinfo.videoPlayPosition*100/(duration == 0?1:duration));
						videoseekbar.setProgress(playpercent);
						
						if(mediaPlayer.isPlaying()){
							// Playback pauses when less than 2000 ms ahead is cached but resumes
							// only when 5000 ms is, so it does not toggle at the cache edge.
							if(!saveinfo.nextMovieCanPlay(saveinfo.videoPlayPosition,2000, null)){
								mediaPlayer.pause();
								isplay = false;
								updatePlay();
								progressBar.setVisibility(View.VISIBLE);
								tvprogress.setText("0%");
								
								ArrayList<VideoInfo> list = saveinfo.getNeedWaiteVideo(saveinfo.videoPlayPosition,5000);
								progressBar.setTag(R.id.tvprogress,list);
								if(list.size() > 0){
									Message notifymsg = mHandler.obtainMessage();
									notifymsg.what = XBQWVideoPlayer.CACHE_DOWN_UPDATE;
									notifymsg.obj = list.get(0);
									mHandler.sendMessage(notifymsg);
								}
								progressBar.setTag(R.id.tvprogress,null);
							}
						}else{
							if(saveinfo.nextMovieCanPlay(saveinfo.videoPlayPosition,5000, XBQWVideoPlayer.this)){
								mediaPlayer.start();
								isplay = true;
								updatePlay();
								progressBar.setVisibility(View.GONE);
								progressBar.setTag(R.id.tvprogress,null);
							}else{
								
								isplay = false;
								updatePlay();
								// When no wait list is stored, it is recomputed from the current
								// position and kept on the progress bar so CACHE_DOWN_UPDATE can
								// match segments against it.
								if(progressBar.getTag(R.id.tvprogress) == null){
									ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) (progressBar.getTag(R.id.tvprogress) == null?saveinfo.getNeedWaiteVideo(saveinfo.videoPlayPosition,5000)
											: progressBar.getTag(R.id.tvprogress));
									progressBar.setTag(R.id.tvprogress,list);
								}
							}
						}
					}
				}else{
					// During a drag the target is -1 and the tick only reschedules. With a target
					// set, it shows that target and seeks 100 ms past it once 5000 ms is cached;
					// onSeekComplete then ends the wait.
					if(videoPlayPositionWithSeekbar != -1){
						long duration = saveinfo.timelength;
						tvcurtime.setText(transtimetostr(videoPlayPositionWithSeekbar));
						tvtotaltime.setText(transtimetostr(duration));
						videoseekbar.setSecondaryProgress(saveinfo.getCachepercent());
						int playpercent = (int) (videoPlayPositionWithSeekbar*100/(duration == 0?1:duration));
						videoseekbar.setProgress(playpercent);
						if(saveinfo.nextMovieCanPlay(videoPlayPositionWithSeekbar,5000, XBQWVideoPlayer.this)){
							mediaPlayer.seekTo((int)videoPlayPositionWithSeekbar+100);
							isplay = true;
							updatePlay();
							progressBar.setVisibility(View.GONE);
							progressBar.setTag(R.id.tvprogress,null);
						}else{
							isplay = false;
							updatePlay();
							if(progressBar.getTag(R.id.tvprogress) == null){
								ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) (progressBar.getTag(R.id.tvprogress) == null?saveinfo.getNeedWaiteVideo(videoPlayPositionWithSeekbar,5000)
										: progressBar.getTag(R.id.tvprogress));
								progressBar.setTag(R.id.tvprogress,list);
							}
						}
						
					}
					
				}
				// Rescheduling here keeps the one-second loop alive for every path that does not
				// break early.
				mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
				break;
			// The cache file is ready to play; onError also posts this to reload the player from
			// localUrl. Failures here are swallowed.
			case CACHE_VIDEO_READY:
				try {
					mediaPlayer.setDataSource(localUrl);
					mediaPlayer.prepareAsync();
				} catch (Exception e) {}
				break;
			case CACHE_DOWN_UPDATE:
				VideoInfo vi = (VideoInfo)msg.obj;
				// Progress text is refreshed only while the overlay is showing and the reported
				// segment is one the current wait list needs. The pending seek target is used when
				// set, otherwise the play position.
				if(progressBar.getVisibility() == View.VISIBLE){
					@SuppressWarnings("unchecked")
					ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) progressBar.getTag(R.id.tvprogress);
					if(list != null && list.contains(vi)){
						tvprogress.setText(saveinfo.getCachePlayStateDescribe(videoPlayPositionWithSeekbar != -1?videoPlayPositionWithSeekbar:saveinfo.videoPlayPosition, 5000));
					}
				}
				break;
			case CACHE_LOADING_FAILED:
				tvprogress.setText("网络错误！");
				break;
			case CACHE_LOADING_SIZEUPDATE:
				videoseekbar.setSecondaryProgress(saveinfo.getCachepercent());
				break;
			case CACHE_LOADING_UPDATE:
				// arg1 1 reports loading from the network and 2 from the local file; other values
				// leave the text unchanged.
				if(msg.arg1 == 1){
					tvprogress.setText("正在网络加载初始化视频..");
				}else if(msg.arg1 == 2){
					tvprogress.setText("正在本地加载初始化视频..");
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Binds the @ViewInject fields by their id strings; this must run before init and the
		// listeners below use those views.
		FinalActivity.initInjectedView(this);
		
		// Without a remote URL the activity finishes at once and initSuccess turns off the
		// lifecycle work.
		if(!initParams()){
			initSuccess = false;
			finish();
		}else{
			init();
			cropbtn.setOnClickListener(this);
			playbtn.setOnClickListener(this);
			backimg.setOnClickListener(this);
			
			tvname.setText(getIntent().getStringExtra("name") + "(" + getIntent().getStringExtra("dept") + ")");
			tvlocation.setText(getIntent().getStringExtra("location"));
			isplay = false;
			updatePlay();
		}
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_videoplayer;
		ba.mHasTitle = false;
	}
	/**
	 * Puts the extras that onCreate and initParams read back under the same keys.
	 */
	public static void lunchActivity(Context context,String remoteUrl,String name,String dept,String location){
		Intent i = new Intent(context, XBQWVideoPlayer.class);
		i.putExtra("remoteUrl", remoteUrl);
		i.putExtra("name", name);
		i.putExtra("dept", dept);
		i.putExtra("location", location);
		context.startActivity(i);
	}
	@Override
	public void onClick(View v) {
		if(firstpaly){
			return;
		}
		if(v == cropbtn){
			saveBitmap();
		}else if(v == playbtn){
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){
					isplay = false;
					mediaPlayer.pause();
					// Removing the pending tick on pause stops the loop from restarting playback
					// on its own once the cache catches up.
					mHandler.removeMessages(VIDEO_STATE_UPDATE);
				}else{
					isplay = true;
					mediaPlayer.start();
					mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
				}
				updatePlay();
			}
		}else if(v == backimg){
			onBackPressed();
		}
	}
	
	private void updatePlay(){
		if(!isplay){
			playbtn.setImageResource(R.drawable.video_play_play);
		}else{
			playbtn.setImageResource(R.drawable.video_pause);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(initSuccess){	
			// isplay is still true here only if onPause paused a playing video, so only such a
			// video is resumed.
			if(mediaPlayer != null && isplay){
				mediaPlayer.start();
				if(!firstpaly && !mHandler.hasMessages(VIDEO_STATE_UPDATE)){
					mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
				}
			}
			updatePlay();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(initSuccess){
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				// isplay stays true so onResume knows to start playback again.
				isplay = true;
				mediaPlayer.pause();
				mHandler.removeMessages(VIDEO_STATE_UPDATE);
			}
			if(saveinfo != null){
				try {
					saveinfo.saveinfo();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		vdl.cancelDownload();
		if(saveinfo != null){
			try {
				saveinfo.saveinfo();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels and saves only when the downloader does not already report shutdown.
		if(initSuccess && !vdl.isShutdown()){
			vdl.cancelDownload();
			if(saveinfo != null){
				try {
					saveinfo.saveinfo();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private boolean initParams(){
		remoteUrl = getIntent().getStringExtra("remoteUrl");
		if(TextUtils.isEmpty(remoteUrl)){
			mToastManager.show(R.string.video_record_nouse);
			return false;
		}
		// Hashing the remote URL with MD5 maps the same URL to the same .mp4 in the external video
		// folder, so the cache and saved info can be reused later.
		localUrl = SystemUtils.getExternalPath(this)+ "/video/" + Encrypter.encryptByMD5(remoteUrl) + ".mp4";
		return true;
	}
	private void init(){
		saveinfo = new XBQWVideoSaveInfo(localUrl);
		vdl = new XBQWVideoDownloder(saveinfo, mHandler, remoteUrl, localUrl);
		SurfaceHolder surfaceHolder = surfaceview.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The player's life follows the surface. Creating the surface builds a player and starts
		// loading, and destroying it releases the player and sets firstpaly, so the next first
		// tick restores the saved position.
		surfaceHolder.addCallback(new SurfaceHolder.Callback(){

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				createMediaPlayer(holder);
				playvideo();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
				// Assumes surfaceCreated has already built the player.
				mediaPlayer.setDisplay(holder);
			}});
		
		videoseekbar.setProgress(0);
		videoseekbar.setSecondaryProgress(0);
		videoseekbar.setMax(100);
		videoseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			private long seekPosition;
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// userpaused was set when the drag began. An uncached target is stored in
				// videoPlayPositionWithSeekbar for the ticks to retry, and a cached one is sought
				// at once.
				if(userpaused){
					if(!saveinfo.nextMovieCanPlay(seekPosition,5000, XBQWVideoPlayer.this)){
						progressBar.setVisibility(View.VISIBLE);
						tvprogress.setText("0%");
						ArrayList<VideoInfo> list = saveinfo.getNeedWaiteVideo(seekPosition,5000);
						progressBar.setTag(R.id.tvprogress,list);
						if(list.size() > 0){
							Message notifymsg = mHandler.obtainMessage();
							notifymsg.what = XBQWVideoPlayer.CACHE_DOWN_UPDATE;
							notifymsg.obj = list.get(0);
							mHandler.sendMessage(notifymsg);
						}
						videoPlayPositionWithSeekbar = seekPosition;
						isplay = false;
						updatePlay();
					}else{
						mediaPlayer.seekTo((int)seekPosition);
						isplay = true;
						updatePlay();
					}
				}
			
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				if(!userpaused){
					userpaused = true;
					// -1 keeps the ticks from acting on an old target while the thumb moves.
					videoPlayPositionWithSeekbar = -1;
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
					}
					progressBar.setTag(R.id.tvprogress,null);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
				if(userpaused){
					// Scales the thumb to ms in long arithmetic, e.g. timelength 120000, i 25, max
					// 100 gives 30000, shown as 00:30.
					seekPosition = saveinfo.timelength*i/seekbar.getMax();
					tvcurtime.setText(transtimetostr(seekPosition));
				}
			}			
		});	
		// Stays disabled until the first tick enables it, since no position is known before that.
		videoseekbar.setEnabled(false);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	private void destroyMediaPlayer(){
		if(mediaPlayer != null){
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		firstpaly = true;
	}
	private void playvideo(){
		// URLs that URLUtil does not treat as network URLs are given straight to the player;
		// network URLs go through the downloader, which fills localUrl.
		if(!URLUtil.isNetworkUrl(remoteUrl)){
			try {
				mediaPlayer.setDataSource(remoteUrl);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			vdl.prepareVideo();
		}
	}
	
	private void createMediaPlayer(SurfaceHolder holder){
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		// reset returns a reused player to its idle state so setDataSource can be called again,
		// which the error recovery below depends on.
		mediaPlayer.reset(); 
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Layout runs only when the downloader initialises. It fits the surface inside the
				// root view keeping the aspect ratio and centers it with margins.
				if(vdl.initVideoDownloder()){
					XBQWVideoPlayer.this.isplay = true;
					XBQWVideoPlayer.this.updatePlay();
					videoheigt = mediaPlayer.getVideoHeight();
					videowidth = mediaPlayer.getVideoWidth();
					rootviewwidth = rootview.getWidth();
					rootviewheigt = rootview.getHeight();
					// A zero video size gives no aspect ratio to fit, so the layout is left as is.
					if(videoheigt == 0 || videowidth == 0){
						return;
					}
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceview.getLayoutParams();
					// Compares aspect ratios without division. E.g. root 1080x1920 and video
					// 1280x720: 1920*1280 > 1080*720, so width 1080, height 720*1080/1280 = 607,
					// topMargin (1920-607)/2 = 656.
					boolean growsby = rootviewheigt*videowidth > rootviewwidth*videoheigt;
					int height = growsby?videoheigt*rootviewwidth/videowidth:rootviewheigt;
					int width = growsby?rootviewwidth:videowidth*rootviewheigt/videoheigt;
					lp.width = width;
					lp.height = height;
					lp.topMargin = (rootviewheigt-height)/2;
					lp.leftMargin = (rootviewwidth-width)/2;
					surfaceview.setLayoutParams(lp);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				XBQWVideoPlayer.this.isplay = false;
				mediaPlayer.pause();
				// Stopping the loop keeps a later tick from starting playback again after the end.
				mHandler.removeMessages(VIDEO_STATE_UPDATE);
				videoseekbar.setProgress(100);
				tvcurtime.setText(transtimetostr(saveinfo.timelength));
				
				updatePlay();
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {		
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Any finished seek ends the seek or wait state and restarts polling at once,
				// dropping a tick that was already queued.
				mHandler.removeMessages(VIDEO_STATE_UPDATE);
				userpaused = false;
				mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {		
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Errors other than MEDIA_ERROR_UNKNOWN rebuild the same player and reload
				// localUrl; firstpaly makes the next tick restore the saved position. Returning
				// true marks the error handled, so MediaPlayer does not call onCompletion.
				if(what != MediaPlayer.MEDIA_ERROR_UNKNOWN){
					mHandler.removeMessages(VIDEO_STATE_UPDATE);
					createMediaPlayer(surfaceview.getHolder());
					progressBar.setTag(R.id.tvprogress,null);
					firstpaly = true;
					mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
				}
				return true;
			}
		});
    }
	private String transtimetostr(long time){
		// E.g. 125000 ms gives "02:05"; minutes are not capped, so 3725000 ms gives "62:05".
		int s = (int) (time/1000);
		int minutes = s/60;
		int seconds = s%60;
		StringBuilder str = new StringBuilder();
		str.append(minutes >= 10?minutes:"0" + minutes);
		str.append(":");
		str.append(seconds >= 10?seconds:"0" + seconds);
		return str.toString();
		
	}
	@Override
	public void needDownMovie(long time) {
		vdl.seekLoadVideo(time);
	}
	

	private void saveBitmap(){
		showXProgressDialog();
		// getFrameAtTime takes microseconds, so ms are multiplied by 1000, e.g. 12345 ms becomes
		// 12345000.
		final long position = mediaPlayer.getCurrentPosition() * 1000L;
		new AsyncTask<String, Void, String>(){
			@Override
			@SuppressLint("NewApi")
			protected String doInBackground(String... params) {
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				// The frame is read from the cache file, not the remote URL, so only cached
				// content can be captured.
				mediaMetadataRetriever.setDataSource(localUrl);
				Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(position, MediaMetadataRetriever.OPTION_CLOSEST);
				try {
					mediaMetadataRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// An empty string tells onPostExecute that no frame was obtained, and it shows the
				// failure toast.
				if(bitmap == null){
					return "";
				}
				final String filepath = VedioLiveUtil.saveImageToGallery(XBQWVideoPlayer.this, bitmap);
				// The bitmap is recycled only after it is written, and the media scan broadcast is
				// then sent for the saved file.
				bitmap.recycle();
				VedioLiveUtil.sendBroadcastScan(XBQWVideoPlayer.this, new File(filepath));
				return filepath;
			}
			
			@Override
			protected void onPostExecute(String result) {
				dismissXProgressDialog();
				if(TextUtils.isEmpty(result)){
					mToastManager.show(getString(R.string.cropbitmap_savefaile));
				}else{
					mToastManager.show(getString(R.string.cropbitmap_savesuccess,result));
				}
			}
		}.execute("");
	}

}

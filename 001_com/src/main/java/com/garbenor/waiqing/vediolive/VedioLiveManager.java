/*
 * Coordinates local recording and the video-back session on the camera screen. It builds the
 * VedioLiveBack and/or VedioLiveRecord plugins according to DeviceNumType and listens to both.
 * Pooled copies of preview frames, and audio data, are fed into the static MediaMuxerRunnable.
 * That muxer is started by startRecord, at the camera preview size, or by startBackRecord, at the
 * video-back frame size. The resume flag and the needresume* flags put off any start that arrives
 * while the activity is paused until onResume. The resumeRecord flag, set when the video back is
 * closed, decides in the camera callbacks whether recording starts again.
 */
package com.garbenor.waiqing.vediolive;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.av.sdk.AVVideoCtrl;
import com.gallerio.camera.RotateImageView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.rencoder.ByteArrayObjectPool;
import com.garbenor.waiqing.vediolive.rencoder.MediaMuxerRunnable;
import com.garbenor.waiqing.vediolive.rencoder.VedioLiveRecord;
import com.garbenor.waiqing.vediolive.takephoto.VideoTakePhoto;
import com.garbenor.waiqing.vediolive.vedioback.Constants;
import com.garbenor.waiqing.vediolive.vedioback.VedioLiveBack;
import com.garbenor.waiqing_videolive.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VedioLiveManager extends ActivityPlugin<BaseActivity>
		implements VedioLiveRecord.VedioRecordListener, VedioLiveBack.VedioLiveBackListener, View.OnClickListener,
		BaseActivity.OnActivityEventEndPlugin, VedioLiveBack.VedioLiveBackErrorListener {
	public enum DeviceNumType {
		Record,VideoBack,Record_VideoBack
	}

	/**
	 * The constructor replaces this default.
	 */
	private DeviceNumType mdeviceType = DeviceNumType.Record_VideoBack;
	private VedioLiveRecord mVedioLiveRecord;
	private VedioLiveBack mVediveBack;
	/**
	 * Set by stopVideoBackWithResumeRecord; cameraHasPaused and haseCloseCamera read it to decide
	 * whether local recording returns once video back has closed the camera.
	 */
	private boolean resumeRecord;
	/**
	 * True between onResume and onPause; starts requested while it is false are deferred through
	 * the two flags below.
	 */
	private boolean resume;
	private boolean needresumerecord;
	private boolean needresumebackrecord;
	/**
	 * Last frame size given to the muxer, kept so that a deferred startBackRecord in onResume can
	 * reuse it.
	 */
	private int width;
	private int height;

	@ViewInject(idString = "thumbphoto")
	ImageView thumbphoto;
	@ViewInject(idString = "video")
	RotateImageView video;

	/**
	 * Supplies the copy buffers in onPreviewFrame; when get returns null, that frame is skipped.
	 */
	protected ByteArrayObjectPool mBytePool;

	public VedioLiveManager(DeviceNumType devicestate) {
		this.mdeviceType = devicestate;
		mBytePool = new ByteArrayObjectPool(3);
	}

	@ViewInject(idString = "videobackup")
	TextView videobackup;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		FinalActivity.initInjectedView(this, activity.findViewById(R.id.rootview));

		// VideoBack leaves mVedioLiveRecord null and Record leaves mVediveBack null; only
		// Record_VideoBack creates both.
		switch (mdeviceType) {
		case VideoBack:
			mVediveBack = new VedioLiveBack(0, "", 1, this);
			break;
		case Record:
			mVedioLiveRecord = new VedioLiveRecord(activity);
			break;
		case Record_VideoBack:
			mVediveBack = new VedioLiveBack(0, "", 1, this);
			mVedioLiveRecord = new VedioLiveRecord(activity);
			break;
		default:
			break;
		}

		if (mVediveBack != null) {
			mVediveBack.setVediolivemanager(this);
			activity.registerPlugin(mVediveBack);
			mVediveBack.setListener(this);
			mVediveBack.addListener(this);
		}
		if (mVedioLiveRecord != null) {
			activity.registerPlugin(mVedioLiveRecord);
			mVedioLiveRecord.addListener(this);
		}
		video.setOnClickListener(this);
		videobackup.setOnClickListener(this);
		thumbphoto.setOnClickListener(this);
		activity.registerPlugin(new VideoLiveRecordTime());
		activity.registerPlugin(new VideoLiveTopView());

		// Lets onActivityEventEnd receive ACTION_VIDEOBACKSUCCESS.
		activity.addAndManageEventListener(VedioEvent.ACTION_VIDEOBACKSUCCESS);

	}

	/**
	 * Must follow attach, since it uses the injected views and the created recorder. It hands the
	 * photo taker to the video back, adds the two buttons as rotate views, and registers every
	 * MediaMuxerListener plugin with the static muxer. onDestroy removes those listeners.
	 */
	public void onCreate(SurfaceView view, VideoTakePhoto.setSurfaceViewLayoutStrategy layoutStrategy) {
		if (mVedioLiveRecord != null) {
			mVedioLiveRecord.onCreate(view, layoutStrategy);
			mVediveBack.addListener(mVedioLiveRecord.getMediaRecord().getVideoTakePhoto());
			mVedioLiveRecord.getMediaRecord().addRotateView(((RotateImageView) mActivity.findViewById(R.id.shot)));
			mVedioLiveRecord.getMediaRecord().addRotateView(((RotateImageView) mActivity.findViewById(com.garbenor.waiqing.R.id.video)));

		}
		for (MediaMuxerRunnable.MediaMuxerListener mml : ((BaseActivity) mActivity)
				.getPlugins(MediaMuxerRunnable.MediaMuxerListener.class))
			MediaMuxerRunnable.addListener(mml);
		
		mVedioLiveRecord.startVideoRuning();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A deferred local recording takes priority over a deferred video-back recording.
		resume = true;
		if (needresumerecord)
			startRecord();
		else if (needresumebackrecord)
			startBackRecord(width, height);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resume = false;
		// The deferred flags are cleared first and set again below only when needed, so stale
		// requests do not carry over.
		needresumerecord = false;
		needresumebackrecord = false;
		MediaMuxerRunnable.stopMuxer(true);
		if (mVedioLiveRecord.isRecording()) {
			mVedioLiveRecord.stopRecord();
			// Recording is marked to restart only if it was stopped here and no video back is
			// running or starting.
			if (!mVediveBack.isRuning() && !mVediveBack.isStarting())
				needresumerecord = true;
		}
	}

	public VedioLiveRecord getmVedioLiveRecord() {
		return mVedioLiveRecord;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MediaMuxerRunnable.MediaMuxerListener mml : ((BaseActivity) mActivity)
				.getPlugins(MediaMuxerRunnable.MediaMuxerListener.class))
			MediaMuxerRunnable.removeListener(mml);
		if (mVediveBack != null) {
			mVediveBack.removeListener(this);
		}
		if (mVedioLiveRecord != null) {
			mVedioLiveRecord.removeListener(this);
		}
	}

	public boolean isRecording() {
		// True while local recording runs or while video back is running or starting.
		return mVedioLiveRecord.isRecording() || mVediveBack.isRuning() || mVediveBack.isStarting();
	}

	public void sendGroupMessage(int type, String msg) {
		mVediveBack.sendGroupMessage(type, msg);
	}

	/**
	 * Size and frame rate come from the camera settings. The muxer is started before the recorder,
	 * so the first frames have somewhere to go.
	 */
	public void startRecord() {
		Camera.Size previewsize = mVedioLiveRecord.getMediaRecord().getCoreCamera().getCameraSetting().getPreviewSize();
		width = previewsize.width;
		height = previewsize.height;
		MediaMuxerRunnable.startMuxer(
				previewsize,
				mVedioLiveRecord.getMediaRecord().getCoreCamera().getCameraSetting().getPreviewFramerate(),
				mBytePool, mVedioLiveRecord.getAudioRecord().mBytePool,DeviceNumType.Record);
		mVedioLiveRecord.startRecord();
	}

	/**
	 * Uses the video-back frame size with Constants.VideoFrames and still takes audio from the
	 * local recorder's pool, but does not start VedioLiveRecord.
	 */
	public void startBackRecord(int widht, int height) {
		this.width = widht;
		this.height = height;
		MediaMuxerRunnable.startMuxer(widht, height, Constants.VideoFrames, mBytePool,
				mVedioLiveRecord.getAudioRecord().mBytePool,DeviceNumType.VideoBack);
	}

	@Override
	public void willOpenCamera() {
		if (mVedioLiveRecord != null) {
			mVedioLiveRecord.stopVideoRuning();
			if(mVedioLiveRecord.isRecording()){
				MediaMuxerRunnable.stopMuxer(true);
				mVedioLiveRecord.stopRecord();
			}
		}
	}

	@Override
	public void cameraHasPaused() {
		if (resumeRecord) {
			MediaMuxerRunnable.stopMuxer(true);
		}
	}

	@Override
	public void haseCloseCamera() {
		mVedioLiveRecord.startVideoRuning();
			if (resumeRecord) {
				if (resume)
					startRecord();
				else
					needresumerecord = true;
			} else {
				MediaMuxerRunnable.stopMuxer(false);
			}
	}

	@Override
	public boolean onBackPressed() {
		// While video back runs, the back press is consumed and a confirm dialog appears; the
		// audience message is used when getUids holds more than one entry. Confirming stops video
		// back without resuming recording.
		boolean hveBackUp = mVediveBack.isRuning();
		if (hveBackUp) {
			XDialog d = new XDialog(mActivity);
			d.setMessage(mVediveBack.getUids().size() > 1 ? R.string.video_backup_closerecord_audience_tip
					: R.string.video_backup_closerecord_tip);
			d.setPositiveButton(mActivity.getString(R.string.cancel), null);
			d.setNegativeButton(mActivity.getString(R.string.video_backup_stoprecord),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							stopVideoBackWithResumeRecord(false);
						}
					});
			d.show();
		} else {
			return super.onBackPressed();
		}
		return true;
	}

	@Override
	public void onForceOffline() {
		// A forced offline stops video back without notifying others and without resuming
		// recording.
		stopVideoBackWithResumeRecord(true, false);
	}

	@Override
	public void onUserSigExpired() {

	}

	/**
	 * Non-null while a video-backup dialog is open, which blocks a second one; the dismiss
	 * listener below resets it.
	 */
	private XDialog dialog;

	@Override
	public void onClick(View v) {
		// The record button either asks to stop a running video back, stops local recording, or
		// starts it.
		if (v == video) {
			if (mVediveBack.isRuning()) {
				XDialog d = new XDialog(mActivity);
				d.setMessage(mVediveBack.getUids().size() > 1 ? R.string.video_backup_closerecord_audience_tip
						: R.string.video_backup_closerecord_tip);
				d.setPositiveButton(mActivity.getString(R.string.cancel), null);
				d.setNegativeButton(mActivity.getString(R.string.video_backup_stoprecord),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								stopVideoBackWithResumeRecord(false);
							}
						});
				d.show();
			} else if (mVedioLiveRecord.isRecording()) {
				MediaMuxerRunnable.stopMuxer(false);
				mVedioLiveRecord.stopRecord();
			} else {
				startRecord();
			}
		} else if (v == videobackup) {
			if (mVediveBack != null && dialog == null) {
				if (!mVediveBack.isRuning()) {
					if (SystemUtils.isNetworkAvailable(mActivity)) {
						dialog = new XDialog(mActivity);
						dialog.setMessage(R.string.video_backup_tip);
						dialog.setNegativeButton(mActivity.getString(R.string.yes),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										startVideoBack();
									}
								});
						dialog.setPositiveButton(mActivity.getString(R.string.no), null);
						dialog.show();
					} else {
						dialog = VedioLiveUtil.showNetNotWork(mActivity);
					}
				} else {
					dialog = new XDialog(mActivity);
					dialog.setMessage(mVediveBack.getUids().size() > 1 ? R.string.video_backup_close_audience_tip
							: R.string.video_backup_close_tip);
					dialog.setNegativeButton(mActivity.getString(R.string.video_closebackup),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									stopVideoBackWithResumeRecord(true);
								}
							});
					dialog.setPositiveButton(mActivity.getString(R.string.cancel), null);
					dialog.show();
				}
				// This is attached to whichever dialog was created, including the one from
				// showNetNotWork, so dialog is reset on every dismiss.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						dialog = null;
					}
				});
			}
		} else {
			if (v == thumbphoto) {
				Intent intent;
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The picked image comes back through the activity's onActivityResult with request
				// code 2.
				mActivity.startActivityForResult(intent, 2);
			}
		}
	}

	public void startVideoBack() {
		if (!mVediveBack.isRuning()) {
			if (SystemUtils.isNetworkAvailable(mActivity)) {
				// The argument is the negation of isFacingbackCamera for the recorder's camera.
				mVediveBack.startVedioBack(!mVedioLiveRecord.getMediaRecord().getCoreCamera().isFacingbackCamera());
			} else {
				VedioLiveUtil.showNetNotWork(mActivity);
			}
		}
	}

	public void stopVideoBackWithResumeRecord(boolean resumeRecord) {
		stopVideoBackWithResumeRecord(resumeRecord, true);
	}

	/**
	 * Stores resumeRecord before notifying listeners, so the camera callbacks that follow read the
	 * new value. Every VedioLiveBackStatusListener plugin is told whether recording will resume.
	 */
	public void stopVideoBackWithResumeRecord(boolean resumeRecord, boolean notifyother) {
		mVediveBack.stopVedioBack(true, notifyother);
		this.resumeRecord = resumeRecord;
		for(VedioLiveBack.VedioLiveBackStatusListener l : ((BaseActivity) mActivity)
				.getPlugins(VedioLiveBack.VedioLiveBackStatusListener.class))
			l.startCloseVideoBack(resumeRecord);
	}

	@Override
	public void onPreviewFrame(byte[] data, int facing, int imageformat) {

		// The frame is copied into a pooled buffer of the same length before it is queued, so the
		// muxer does not hold the caller's array.
		byte[] dst = mBytePool.get(data.length);
		if (dst != null) {
			System.arraycopy(data, 0, dst, 0, data.length);
			MediaMuxerRunnable.addVideoFrameData(dst, imageformat, facing);
		}

	}

	@Override
	public boolean revievePreviewFrameAnyTime() {
		return false;
	}

	@Override
	public void onReceiveAudioData(byte[] data, int length) {
		MediaMuxerRunnable.addAudioFrameData(data, length);
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// A true Boolean parameter means video back succeeded, so muxing starts at the frame's
		// size; false means recording resumes locally. Example: if a 640x480 frame arrives while
		// paused, width and height become 640 and 480, needresumebackrecord is set, and onResume
		// calls startBackRecord(640, 480).
		if (event.getEventCode() == VedioEvent.ACTION_VIDEOBACKSUCCESS) {
			if (event.findParam(Boolean.class)) {
				AVVideoCtrl.VideoFrame v = event.findParam(AVVideoCtrl.VideoFrame.class);
				needresumebackrecord = false;
				if (resume)
					startBackRecord(v.width, v.height);
				else {
					width = v.width;
					height = v.height;
					needresumebackrecord = true;
				}
			} else {
				if (resume)
					startRecord();
				else
					needresumerecord = true;
			}
		}

	}


}

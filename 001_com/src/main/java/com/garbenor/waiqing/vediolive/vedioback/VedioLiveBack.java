/*
 * Runs one live video session inside an activity as a plugin: with idStatus 1 it broadcasts and
 * records a room, and otherwise it joins a room to watch. The constructor sets up the AV and IM
 * SDKs, onAttachActivity binds the progress views, builds the room, live and heartbeat helpers and
 * subscribes to the SDK events, and startVedioBack begins an HTTP login. From then on
 * onActivityEventEnd acts as a state machine: login result, AV context start, room entry, surface
 * creation, camera open, cloud recording, the AddLive request and finally ACTION_VIDEOBACKSUCCESS,
 * which starts the heartbeat. The isStarting and isRuning flags gate every event and every
 * forwarded audio or video frame. Teardown runs through stopVedioBack and the READYQUITVEDIOBACK,
 * STOPRECORD, QUITEROOMCOMPLETE and AVCONTEXTSTOPED handlers, which stop recording, release the
 * camera and log out of IM.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.tencent.av.TIMAvManager;
import com.tencent.av.camera.VcCamera;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.utils.PhoneStatusTools;
import com.gallerio.activity.VedioLiveDebugLog;
import com.gallerio.camera.CoreCameraSetting;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;
import com.garbenor.waiqing.vediolive.VedioLiveManager;
import com.garbenor.waiqing.vediolive.VedioLiveSetCameraPreviewFrameRatesStrategy;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;
import com.garbenor.waiqing.vediolive.http.URLUtils;
import com.garbenor.waiqing.vediolive.rencoder.VedioLiveRecord;
import com.garbenor.waiqing.vediolive.takephoto.VideoTakePhoto;
import com.garbenor.waiqing_videolive.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Receives the end of every event the host activity runs and reacts to those registered in
 * onAttachActivity. It also forwards raw camera frames and audio to record listeners while the
 * session runs.
 */
public class VedioLiveBack extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin {
	/**
	 * Injected by FinalActivity.initInjectedView in onAttachActivity and looked up by idString, so
	 * it stays null until the plugin is attached.
	 */
	@ViewInject(idString = "llprogress")
	LinearLayout llprogress;
	@ViewInject(idString = "tvprogress")
	TextView tvprogress;
	
	public static boolean Need_Record = false;

	private VedioLiveManager vediolivemanager;

	/**
	 * For a broadcaster this is replaced after the AV context starts by the numeric user value
	 * from VedioLiveApplication. It then keys the TIM listener, the recording and the AddLive
	 * room_id.
	 */
	private int roomId = 0;
	/**
	 * A value of 1 selects the broadcasting path, which records, registers the live and blocks
	 * back presses while starting. A value of 0 is the watching path that quits when the room
	 * owner leaves. Any other value follows only the branches written for "not 1".
	 */
	private int idStatus = 1;
	private EnterLiveHelper mEnterRoomHelper;
	private LiveHelper mLiveHelper;
	private HeartBeat heartbeat;

	/**
	 * Set by startVedioBack and cleared when AddLive succeeds (broadcaster), when the surface is
	 * created (viewer), or on any start failure. While either flag is set, onActivityEventEnd
	 * handles events.
	 */
	private boolean isStarting = false;
	private boolean isRuning = false;
	/**
	 * Cleared on each start and filled from the AddLive reply. It names the live in the heartbeat,
	 * RemoveLive and the cover frame, and decides whether READYQUITVEDIOBACK stops recording
	 * before leaving the room.
	 */
	private String vid;

	/**
	 * Each listener gets every preview frame and every captured audio buffer while isRuning is
	 * true.
	 */
	private List<VedioLiveRecord.VedioRecordListener> recordlistener = new ArrayList<VedioLiveRecord.VedioRecordListener>();
	private VedioLiveBackListener listener;
	private VideoOrientationEventListener mOrientationEventListener;
	/**
	 * Mirrors the activity's resumed state so a surface created in the background opens the device
	 * in paused mode instead of starting the camera.
	 */
	private boolean resume = false;

	public interface VedioLiveBackStatusListener extends ActivityBasePlugin {
		public void vedioNumberChanged(int number);

		public void startVedioBack();

		public void startCloseVideoBack(boolean force);

		public void stopVedioBack();
	}

	public interface VedioLiveBackErrorListener {
		void onForceOffline();

		void onUserSigExpired();
	}

	public interface VedioLiveBackListener {
		public void willOpenCamera();

		public void haseCloseCamera();

		public void cameraHasPaused();
	}

	/**
	 * The SDK wrapper is initialised before TIM is configured and started. The user status
	 * listener stops the session when the login signature expires or the account is forced
	 * offline.
	 */
	public VedioLiveBack(int roomId, String id, int idStatus,final VedioLiveBackErrorListener listner) {
		this.roomId = roomId;
		this.idStatus = idStatus;
		this.roomuid = id;
		QavsdkControl.initQavsdk(XApplication.getApplication());
		TIMManager.getInstance().setLogPrintEanble(true);
		TIMManager.getInstance().setLogLevel(TIMLogLevel.INFO);
		TIMManager.getInstance().disableBeaconReport();

		TIMManager.getInstance().init(XApplication.getApplication());
		TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {

			@Override
			public void onUserSigExpired() {
				// 用户票据过期，需要用户重新登录

				ToastManager.getInstance(XApplication.getApplication()).show(
						R.string.login_sigpast);
				// The stop is not purposeful and other members are notified (the one-argument
				// overload passes true).
				stopVedioBack(false);
			}

			@Override
			public void onForceOffline() {
				VedioLiveDebugLog.write("onForceOffline");
				
				ToastManager.getInstance(XApplication.getApplication()).show(
						R.string.login_conflict);
				// Without an error listener the session is stopped without notifying others, and
				// the progress text shows the conflict message.
				if(listner == null){
					stopVedioBack(false, false);
				}else{
					listner.onForceOffline();
				}
				tvprogress.setText(R.string.video_closebackuping_conflict);
			}
		});
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setVediolivemanager(VedioLiveManager vediolivemanager) {
		this.vediolivemanager = vediolivemanager;
	}

	private void setVedioFPS(Integer fps) {
	}

	/**
	 * Uses reflection to write the static isCameraOpened field of VcCamera; the target argument is
	 * ignored for a static field. It runs before the camera is released so the SDK's flag agrees
	 * with the real device. Reflection errors are printed and swallowed.
	 */
	private void setCameraOpened(boolean isopened) {
		try {
			Field mDevice = VcCamera.class.getDeclaredField("isCameraOpened");
			mDevice.setAccessible(true);
			mDevice.set(VcCamera.class, isopened);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duplicates by equals are ignored, so a listener added twice still gets each frame once.
	 */
	public void addListener(VedioLiveRecord.VedioRecordListener listener) {
		if (!recordlistener.contains(listener))
			recordlistener.add(listener);
	}

	public void removeListener(VedioLiveRecord.VedioRecordListener listener) {
		recordlistener.remove(listener);
	}

	/**
	 * Valid only after onAttachActivity has created the room helper.
	 */
	public List<String> getUids() {
		return this.mEnterRoomHelper.getUids();
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The view with id llprogress is the root for injection, so both injected views must be
		// that view or lie inside it.
		FinalActivity.initInjectedView(this, activity.findViewById(R.id.llprogress));
		this.mEnterRoomHelper = new EnterLiveHelper(roomId, idStatus);
		mLiveHelper = new LiveHelper(mActivity);
		// The heartbeat takes the manager as it is now, so setVediolivemanager must be called
		// before the plugin is attached.
		heartbeat = new HeartBeat(this.vediolivemanager, mActivity);

		// Every event code compared in onActivityEventEnd is registered here so its completion
		// reaches this plugin.
		activity.addAndManageEventListener(VedioEvent.ACTION_AVCONTEXTSTARTEDRESULT);
		activity.addAndManageEventListener(VedioEvent.ACTION_AVCONTEXTSTOPED);
		activity.addAndManageEventListener(VedioEvent.ACTION_ENTERROOMCOMPLETE);
		activity.addAndManageEventListener(VedioEvent.ACTION_QUITEROOMCOMPLETE);
		activity.addAndManageEventListener(VedioEvent.ACTION_VEDIOBACK_SURFACECREATED);
		activity.addAndManageEventListener(VedioEvent.ACTION_CAMERA_OPEN_IN_LIVE);
		activity.addAndManageEventListener(VedioEvent.ACTION_CAMERA_CLOSE_IN_LIVE);
		activity.addAndManageEventListener(VedioEvent.ACTION_READYQUITVEDIOBACK);
		activity.addAndManageEventListener(VedioEvent.TYPE_MEMBER_CHANGE_OUT);
		activity.addAndManageEventListener(VedioEvent.TYPE_MEMBER_CHANGE_IN);
		activity.addAndManageEventListener(VedioEvent.ACTION_AVIMCMD_ENTERLIVE);
		activity.addAndManageEventListener(VedioEvent.ACTION_AVIMCMD_LEAVELIVE);
		activity.addAndManageEventListener(VedioEvent.ACTION_AVIMCMD_HOSTLEAVE);
		activity.addAndManageEventListener(VedioEvent.ACTION_AVIMCMD_HOSTBACK);

		activity.addAndManageEventListener(VedioEvent.ACTION_CAMERAOPENED);
		activity.addAndManageEventListener(VedioEvent.ACTION_HttpLogin);
		activity.addAndManageEventListener(VedioEvent.ACTION_STARTRECORD);
		activity.addAndManageEventListener(VedioEvent.ACTION_STOPRECORD);
		activity.addAndManageEventListener(VedioEvent.ACTION_HOST_LEAVE);

		activity.addAndManageEventListener(VedioEvent.ACTION_STATE_LOGIN);
		activity.addAndManageEventListener(VedioEvent.ACTION_STATE_INIT);
		activity.addAndManageEventListener(VedioEvent.ACTION_STATE_INIT_2);
		activity.addAndManageEventListener(VedioEvent.ACTION_STATE_INIT_3);
		activity.addAndManageEventListener(VedioEvent.ACTION_STATE_OPEN);
		activity.addAndManageEventListener(VedioEvent.ACTION_VIDEOBACKSUCCESS);
		

		activity.addAndManageEventListener(URLUtils.AddLive);
		
		// The listener is created once with the application context and enabled here; onDestroy
		// disables it.
		registerOrientationListener();
		startOrientationListener();
	}

	public void sendGroupMessage(int cmd, String msg) {
		this.mLiveHelper.sendGroupMessage(cmd, msg);
	}

	public void setListener(VedioLiveBackListener listener) {
		this.listener = listener;
	}

	protected void showDialog(String value) {
		llprogress.setVisibility(View.VISIBLE);
		tvprogress.setText(value);

	}

	protected void hideDialog() {
		llprogress.setVisibility(View.GONE);
	}

	/**
	 * Resets the stop guard and session state, shows the opening progress text and starts the HTTP
	 * login. The login result comes back as ACTION_HttpLogin. The camera facing is stored for the
	 * camera open that follows.
	 */
	public void startVedioBack(boolean isFront) {
		mLiveHelper.isstoping = false;
		vid = null;
		isStarting = true;
		isRuning = false;
		showDialog(mActivity.getString(R.string.video_openbackuping));
		LoginHelper.httpLogin();
		mLiveHelper.mIsFrontCamera = isFront;
	}

	/**
	 * Retry entry for failure dialogs; it reuses the camera facing chosen at the last start.
	 */
	private void startVedioBack() {
		startVedioBack(mLiveHelper.mIsFrontCamera);
	}

	public void stopVedioBack(boolean bPurpose) {
		stopVedioBack(bPurpose, true);
	}

	/**
	 * The isstoping guard makes repeated calls harmless once a quit is under way. notifyother
	 * picks the progress text and is passed on to the quit so other members are told or not.
	 */
	public void stopVedioBack(boolean bPurpose, boolean notifyother) {
		VedioLiveDebugLog.write("stopVedioBack");

		if (!mLiveHelper.isstoping) {
			if (notifyother) {
				showDialog(mActivity.getString(R.string.video_closebackuping));
			} else {
				showDialog(mActivity.getString(R.string.video_vedioclosebackuping));
			}

			mLiveHelper.perpareQuitRoom(bPurpose, notifyother);
			heartbeat.stop();
		}
	}

	/**
	 * Used when the camera fails to open; the quit is always purposeful and notifies others.
	 */
	public void stopVedioBack() {
		if (!mLiveHelper.isstoping) {
			showDialog(mActivity.getString(R.string.video_vedioclosebackuping_camera));
			mLiveHelper.perpareQuitRoom(true, true);
			heartbeat.stop();
		}
	}

	public EnterLiveHelper getEnterRoomHelper() {
		return this.mEnterRoomHelper;
	}

	public boolean isRuning() {
		return isRuning;
	}

	public boolean isStarting() {
		return isStarting;
	}

	/**
	 * Keeps the screen on while in the foreground. The SDK and live helper are resumed only while
	 * a session is starting or running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resume = true;
		VedioLiveDebugLog.write("VedioLive onResume");
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (isRuning || isStarting) {
			VedioLiveDebugLog.write("VedioLive onResume runing");
			mLiveHelper.resume();
			QavsdkControl.getInstance().onResume();
		}
	}

	/**
	 * Only a running session is paused, not one that is still starting. Clearing videoframe makes
	 * the next received frame count as a size change, which refocuses the camera.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resume = false;
		VedioLiveDebugLog.write("VedioLive onPause");
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (isRuning) {
			VedioLiveDebugLog.write("VedioLive onPause runing");
			mLiveHelper.pause();
			QavsdkControl.getInstance().onPause();
			videoframe = null;
		}
	}

	/**
	 * The helpers and the SDK wrapper are torn down and the references cleared, so no method that
	 * uses them may run after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopOrientationListener();
		
		mLiveHelper.onDestory();
		mLiveHelper = null;

		mEnterRoomHelper.onDestory();
		mEnterRoomHelper = null;

		heartbeat.release();
		heartbeat = null;
		QavsdkControl.getInstance().onDestroy();
		this.mActivity = null;
	}

	/**
	 * A broadcaster cannot leave with back while the room is being created; returning true
	 * consumes the press.
	 */
	@Override
	public boolean onBackPressed() {
		if (idStatus == 1 && isStarting) {
			// 正在创建房间
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// Events that arrive while no session is starting or running are ignored entirely.
		if (isStarting || isRuning) {
			// The ACTION_STATE_* events only move the progress text through the start stages.
			if (event.getEventCode() == VedioEvent.ACTION_STATE_LOGIN) {
				tvprogress.setText(R.string.video_openbackuping_login);
			} else if (event.getEventCode() == VedioEvent.ACTION_STATE_INIT) {
				tvprogress.setText(R.string.video_openbackuping_init);
			} else if (event.getEventCode() == VedioEvent.ACTION_STATE_INIT_2) {
				tvprogress.setText(R.string.video_openbackuping_init2);
			} else if (event.getEventCode() == VedioEvent.ACTION_STATE_INIT_3) {
				tvprogress.setText(R.string.video_openbackuping_init3);
			} else if (event.getEventCode() == VedioEvent.ACTION_STATE_OPEN) {
				tvprogress.setText(R.string.video_openbackuping_open);
			} else if (event.getEventCode() == VedioEvent.ACTION_AVCONTEXTSTARTEDRESULT) {
				VedioLiveDebugLog.write("ACTION_AVCONTEXTSTARTEDRESULT");

				// On success the progress moves to the third init stage. A broadcaster takes its
				// own user value as room id and its own identifier as room owner before entering
				// the room.
				if (event.findParam(Boolean.class)) {
					AndroidEventManager.getInstance().runEvent(VedioEvent.ACTION_STATE_INIT_3);
					VedioLiveDebugLog.write("AVCONTEXTSTARTED success");
					if (idStatus == 1) {
						// Integer.valueOf throws NumberFormatException if the user value is not a
						// decimal integer string.
						roomId = Integer.valueOf(VedioLiveApplication.getUser_2());
						roomuid = Constants.Identifier;
						mEnterRoomHelper.setRoomidRole(roomId, idStatus);
					}
					mEnterRoomHelper.startEnterRoom();
					if (listener != null)
						listener.willOpenCamera();
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					// On failure both flags are cleared and a retry tip is shown. A broadcaster
					// also pushes ACTION_VIDEOBACKSUCCESS with false to tell other subscribers
					// that the start failed.
					VedioLiveDebugLog.write("AVCONTEXTSTARTED false");
					isRuning = false;
					isStarting = false;
					hideDialog();
					if (idStatus == 1) {
						VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediobackfaile, false, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								startVedioBack();
							}
						});
						AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_VIDEOBACKSUCCESS, false);
					} else {
						VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediolookfaile, true, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startVedioBack();
							}
						});
					}

				}
			} else if (event.getEventCode() == VedioEvent.ACTION_HttpLogin) {
				VedioLiveDebugLog.write("ACTION_HttpLogin");
				// Login failure has three outcomes: a no-network notice, a start-failed tip when
				// an Integer code comes with the event, or a separate tip when no code is present.
				// Each tip retries through startVedioBack.
				if (!event.findParam(Boolean.class)) {
					this.isRuning = false;
					this.isStarting = false;
					hideDialog();

					if (!SystemUtils.isNetworkAvailable(mActivity)) {
						VedioLiveUtil.showNetNotWork(mActivity, idStatus != 1);
					} else if (event.findParam(Integer.class) != null) {
						if (idStatus == 1) {
							VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediobackfaile, false, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startVedioBack();
								}
							});

						} else {
							VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediolookfaile, true, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startVedioBack();
								}
							});

						}
					} else {
						VedioLiveUtil.showCustomTip(mActivity, R.string.login_gettengxunfaile, idStatus != 1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										startVedioBack();
									}
								});
					}

					if (idStatus == 1) {
						AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_VIDEOBACKSUCCESS, false);
					}

				}
			} else if (event.getEventCode() == VedioEvent.ACTION_AVCONTEXTSTOPED) {
				// A broadcaster tells every status plugin the session stopped, shuts down the SDK
				// wrapper, lets the screen sleep and reports the camera closed. A viewer finishes
				// the activity instead.
				this.isRuning = false;
				this.isStarting = false;
				hideDialog();
				if (idStatus == 1) {
					VedioLiveDebugLog.write("ACTION_AVCONTEXTSTOPED");
					Collection<VedioLiveBackStatusListener> liseners = ((BaseActivity) mActivity).getPlugins(VedioLiveBackStatusListener.class);
					for (VedioLiveBackStatusListener l : liseners) {
						l.stopVedioBack();
					}
					QavsdkControl.getInstance().onResume();
					QavsdkControl.getInstance().onDestroy();

					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if (listener != null)
						listener.haseCloseCamera();
				} else {
					this.mActivity.finish();
				}
			} else if (event.getEventCode() == VedioEvent.ACTION_ENTERROOMCOMPLETE) {
				// After entering the room, audio, the video UI layer, the preview change callback
				// and the TIM listener for the room are set up. A viewer then sends group command
				// 1 with empty text.
				if (event.findParam(Boolean.class)) {
					AndroidEventManager.getInstance().runEvent(VedioEvent.ACTION_STATE_OPEN);
					VedioLiveDebugLog.write("ENTERROOMCOMPLETE true");
					this.mLiveHelper.initAudioService();
					this.mEnterRoomHelper.initAvUILayer(((BaseActivity) this.mActivity).findViewById(R.id.av_video_layer_ui));

					this.mLiveHelper.setCameraPreviewChangeCallback();
					this.mLiveHelper.initTIMListener(String.valueOf(roomId));
					if (idStatus != 1) {
						this.mLiveHelper.sendGroupMessage(1, "");
					}

				} else {
					// The failure tip offers two actions: enter the room again, or log out of IM.
					VedioLiveDebugLog.write("ENTERROOMCOMPLETE false");
					if (idStatus == 1) {
						VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediobackfaile, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mEnterRoomHelper.startEnterRoom();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginHelper.imLogout();
							}
						});

						AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_VIDEOBACKSUCCESS, false);
					} else {
						VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediolookfaile, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								mEnterRoomHelper.startEnterRoom();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginHelper.imLogout();

							}
						});
					}

				}

			} else if (event.getEventCode() == VedioEvent.ACTION_QUITEROOMCOMPLETE) {
				VedioLiveDebugLog.write("ACTION_QUITEROOMCOMPLETE");
				// Each release step has its own try so one failure does not skip the rest. The SDK
				// flag is cleared first, then callbacks are detached, then preview stops, and only
				// then is the camera released.
				if (this.device != null) {
					try {
						this.setCameraOpened(false);
						this.device.setPreviewCallbackWithBuffer(null);
					} catch (Exception e) {
					}

					try {
						this.device.setPreviewCallback(null);
					} catch (Exception e) {
					}
					try {
						this.device.stopPreview();
					} catch (Exception e) {
					}
					try {
						this.device.release();
					} catch (Exception e) {
					}
					this.device = null;
				}
				// The camera and mic are closed and audio uninitialised before IM logout in every
				// case, including when no camera was captured.
				mLiveHelper.closeCameraAndMic();
				mLiveHelper.uninitAudioService();
				if (listener != null)
					listener.cameraHasPaused();
				LoginHelper.imLogout();

			} else if (event.getEventCode() == VedioEvent.ACTION_READYQUITVEDIOBACK) {
				VedioLiveDebugLog.write("READYQUITVEDIOBACK");
				// If the room was never entered there is nothing to record or leave properly, so
				// it quits and logs out at once. With a vid set, recording is stopped first and
				// the ACTION_STOPRECORD handler leaves the room.
				if (!mEnterRoomHelper.isInAVRoom()) {
					mEnterRoomHelper.quiteLive();
					LoginHelper.imLogout();
					return;
				}
				if (!TextUtils.isEmpty(vid))
					this.mLiveHelper.stopRecord(roomId);
				else
					this.mEnterRoomHelper.quiteLive();
			} else if (event.getEventCode() == VedioEvent.ACTION_VEDIOBACK_SURFACECREATED) {
				// A broadcaster sets 16-bit mono 44100 Hz audio capture before the camera opens. A
				// viewer's session counts as running as soon as its surface exists.
				if (idStatus == 1) {
					VedioLiveDebugLog.write("VEDIOBACK_SURFACECREATED 1");
					// Cleared so the first frame after the camera opens triggers the focus
					// handler.
					videoframe = null;
					AVAudioCtrl.AudioFrameDesc desc = new AVAudioCtrl.AudioFrameDesc();
					desc.bits = 16;
					desc.channelNum = 1;
					desc.sampleRate = 44100;
					desc.srcTye = 0;
					QavsdkControl.getInstance().getAVContext().getAudioCtrl().setAudioDataFormat(0, desc);
					this.setVedioFPS(VedioLiveSetCameraPreviewFrameRatesStrategy.GreateFrameRate);
					if(resume)
						this.mLiveHelper.openCameraAndMic();
					else
						this.mLiveHelper.setDeviceOpenedWithPause();
				} else {
					VedioLiveDebugLog.write("VEDIOBACK_SURFACECREATED 2");
					hideDialog();
					isStarting = false;
					isRuning = true;
				}

			} else if (event.getEventCode() == VedioEvent.ACTION_CAMERAOPENED) {
				// On success the SDK's camera is captured for the later release and cloud
				// recording starts. The file name ends in epoch seconds: 1700000000123 ms gives
				// "_1700000000".
				if (event.findParam(Boolean.class)) {
					VedioLiveDebugLog.write("CAMERAOPENED");
					device = (Camera) QavsdkControl.getInstance().getAVContext().getVideoCtrl().getCamera();
					VedioLiveDebugLog.write("device:" + device);
					TIMAvManager.RecordParam mRecordParam = TIMAvManager.getInstance().new RecordParam();
					mRecordParam.setFilename("xbqw_release" + VedioLiveApplication.getCompanyID() + "_" + (System.currentTimeMillis() / 1000));
					mRecordParam.setClassId(33);
					VedioLiveDebugLog.write("startRecord");
					this.mLiveHelper.startRecord(mRecordParam, roomId);
					// Status plugins learn the broadcast started before the frame and audio
					// callbacks are installed.
					Collection<VedioLiveBackStatusListener> liseners = ((BaseActivity) mActivity).getPlugins(VedioLiveBackStatusListener.class);
					for (VedioLiveBackStatusListener l : liseners) {
						l.startVedioBack();
					}
					QavsdkControl.getInstance().getAVContext().getVideoCtrl().setLocalVideoPreProcessCallback(new AVVideoCtrl.LocalVideoPreProcessCallback() {
						boolean isfirst = true;

						/**
						 * 视频数据回调
						 * 
						 * @param videoframe
						 *            视频数据
						 */
						@Override
						public void onFrameReceive(AVVideoCtrl.VideoFrame videoframe) {
							if (isRuning) {
								// The first frame, or one whose size differs from the stored frame
								// (say 640x480 then 1280x720), replaces any pending focus message
								// with a new one. A frame of the same size does not.
								if (VedioLiveBack.this.videoframe == null || VedioLiveBack.this.videoframe.width != videoframe.width || VedioLiveBack.this.videoframe.height != videoframe.height) {
									mHandler.removeMessages(0);
									mHandler.sendEmptyMessage(0);
									VedioLiveBack.this.videoframe = videoframe;
									System.out.println("aaaabbbb:" + VedioLiveBack.this.videoframe.width + "*" + VedioLiveBack.this.videoframe.height);
								}

								// Work done once per installed callback: push the current screen
								// rotation to the SDK, report success with the frame, and send a
								// cover image.
								if (isfirst) {
									VedioLiveDebugLog.write("onFrameReceive");
									// 更新屏幕旋转角度增加VideoOrientationEventListener，
									// 在onOrientationChanged中判断角度，并调用QavsdkControl.getInstance().setRotation(int
									// rotation)更新角度给sdk。
									final int orientation = CoreCameraSetting.getRotationAngle(mActivity);
									mOrientationEventListener.onOrientationChanged(orientation);
									AndroidEventManager.getInstance().runEvent(VedioEvent.ACTION_VIDEOBACKSUCCESS,true,videoframe);
									try {
										AVVideoCtrl.VideoFrame vf = new AVVideoCtrl.VideoFrame();
										// The rotation comes from the first VideoTakePhoto plugin
										// only; with none, the VideoFrame default is kept.
										for (VideoTakePhoto vp : mActivity.getPlugins(VideoTakePhoto.class)) {
											vf.rotate = vp.getOrientation();
											break;
										}
										vf.identifier = VedioLiveBack.this.vid;
										// The bytes are copied into a new array so the cover event
										// holds its own buffer. An OutOfMemoryError only skips the
										// cover, and frame forwarding goes on.
										vf.data = new byte[videoframe.dataLen];
										System.arraycopy(videoframe.data, 0, vf.data, 0, videoframe.dataLen);
										vf.dataLen = videoframe.dataLen;
										vf.height = videoframe.height;
										vf.width = videoframe.width;
										vf.videoFormat = 842094169;
										vf.srcType = (mLiveHelper.isFrontCamera() ? 1 : 0);
										AndroidEventManager.getInstance().pushEvent(URLUtils.SetCover, vf);
									} catch (OutOfMemoryError error) {
									}
									isfirst = false;
								}
								// Every frame goes to each record listener with 1 for the front
								// camera and 0 for the back.
								for (VedioLiveRecord.VedioRecordListener listener : recordlistener) {
									listener.onPreviewFrame(videoframe.data, mLiveHelper.isFrontCamera() ? 1 : 0,
											842094169);
								}
							}
							super.onFrameReceive(videoframe);
						}
					});

					// Existing audio callbacks are removed first so only this one forwards
					// captured audio.
					QavsdkControl.getInstance().getAVContext().getAudioCtrl().unregistAudioDataCallbackAll();
					QavsdkControl.getInstance().getAVContext().getAudioCtrl().registAudioDataCallback(0, new AVAudioCtrl.RegistAudioDataCompleteCallback() {
						@Override
						protected int onComplete(AVAudioCtrl.AudioFrame frame, int arg1) {
							if (isRuning) {
								for (VedioLiveRecord.VedioRecordListener listener : recordlistener) {
									listener.onReceiveAudioData(frame.data, frame.dataLen);
								}
							}
							return super.onComplete(frame, arg1);
						}
					});
				} else {
					// A failed camera open ends the session through the camera-failure stop.
					VedioLiveDebugLog.write("CAMERAOPEN FAILE");
					stopVedioBack();
				}
			} else if (event.getEventCode() == VedioEvent.ACTION_CAMERA_OPEN_IN_LIVE) {
				// If the local identifier is among the cameras that opened, its own view is shown
				// and nothing else happens. Otherwise the first id's view is requested, or an
				// empty id when the list is empty.
				ArrayList<String> ids = event.findParam(ArrayList.class);
				for (String id1 : ids) {
					if (id1.equals(Constants.Identifier)) {
						QavsdkControl.getInstance().showVideoView(true, id1);
						return;
					}
				}
				this.mLiveHelper.requestViewList(ids.size() > 0 ? ids.get(0) : "");

			} else if (event.getEventCode() == VedioEvent.ACTION_CAMERA_CLOSE_IN_LIVE || event.getEventCode() == VedioEvent.ACTION_AVIMCMD_LEAVELIVE || event.getEventCode() == VedioEvent.ACTION_AVIMCMD_ENTERLIVE || event.getEventCode() == VedioEvent.ACTION_AVIMCMD_HOSTLEAVE
					|| event.getEventCode() == VedioEvent.ACTION_AVIMCMD_HOSTBACK) {
				// nothing to do for these events
			} else if (event.getEventCode() == VedioEvent.TYPE_MEMBER_CHANGE_OUT) {
				// The departed members are read from parameter index 1, and status plugins get the
				// size of that list. A viewer leaves when the room owner is among them.
				ArrayList<String> ids = (ArrayList) event.getParamAtIndex(1);
				if (ids != null) {
					Collection<VedioLiveBackStatusListener> liseners = ((BaseActivity) mActivity).getPlugins(VedioLiveBackStatusListener.class);
					for (VedioLiveBackStatusListener l : liseners) {
						l.vedioNumberChanged(ids.size());
					}
					for (String id : ids) {

						if (roomuid.equals(id) && idStatus == 0) {

							quiteLivePassively();
							return;
						}
					}
				}
			} else if (event.getEventCode() == VedioEvent.TYPE_MEMBER_CHANGE_IN) {
				ArrayList<String> ids = event.findParam(ArrayList.class);
				if (ids != null) {
					Collection<VedioLiveBackStatusListener> liseners = ((BaseActivity) mActivity).getPlugins(VedioLiveBackStatusListener.class);
					for (VedioLiveBackStatusListener l : liseners) {
						l.vedioNumberChanged(ids.size());
					}
				}
			} else if (event.getEventCode() == VedioEvent.ACTION_HOST_LEAVE) {
				// A viewer leaves when the host-leave event carries no live id or carries the
				// current one.
				String vid = event.findParam(String.class);
				if (TextUtils.isEmpty(vid) || vid.equals(this.vid)) {
					if (idStatus == 0) {
						quiteLivePassively();
					}
				}
			} else if (event.getEventCode() == VedioEvent.ACTION_STARTRECORD) {
				// Once the room records, the live is added on the server under its room number.
				if (event.findParam(Boolean.class)) {
					HashMap<String, String> p = new HashMap<String, String>();
					p.put("room_id", String.valueOf(roomId));
					AndroidEventManager.getInstance().pushEvent(URLUtils.AddLive, p);
				} else {
					// If recording cannot start, the room is quit purposefully and a failure tip
					// is shown.
					mLiveHelper.perpareQuitRoom(true, true);
					VedioLiveUtil.showCustomTip(mActivity, R.string.login_createcloudrecordfaile, null);
				}
			} else if (event.getEventCode() == VedioEvent.ACTION_STOPRECORD) {
				VedioLiveDebugLog.write("ACTION_STOPRECORD");

				// The room is left whatever the result. RemoveLive is then sent with end_status 0
				// and the recorded file id on success, or end_status 1 and a toast on failure.
				mEnterRoomHelper.quiteLive();
				if (event.findParam(Boolean.class).booleanValue()) {
					HashMap<String, String> p = new HashMap<String, String>();
					p.put("id", this.vid);
					p.put("end_status", "0");
					p.put("file_id", event.findParam(String.class));
					AndroidEventManager.getInstance().pushEvent(URLUtils.RemoveLive, p);
				} else {

					HashMap<String, String> p = new HashMap<String, String>();
					p.put("id", this.vid);
					p.put("end_status", "1");
					AndroidEventManager.getInstance().pushEvent(URLUtils.RemoveLive, p);
					ToastManager.getInstance(mActivity).show(R.string.login_closecloudrecordfaile);
				}
			} else if (event.isEventCode(URLUtils.AddLive)) {

				// A registered live makes the session running and stores its id. A failed
				// registration quits the room and asks the user to restart later.
				if (event.isSuccess()) {
					VedioLiveDebugLog.write("AddLive success");
					vid = (String) event.findReturnParam(String.class);
					isStarting = false;
					isRuning = true;
				} else {
					VedioLiveDebugLog.write("AddLive false:" + event.getFailMessage());

					mLiveHelper.perpareQuitRoom(true, true);
					VedioLiveUtil.showCustomTip(mActivity, R.string.login_startvediobackfaile_nextrestart, null);

				}
			} else if (event.getEventCode() == VedioEvent.ACTION_VIDEOBACKSUCCESS) {
				// Only a successful report hides the progress and starts the heartbeat for the
				// current live id.
				if (event.findParam(Boolean.class)) {
					hideDialog();
					heartbeat.start(vid);
				}
			}
		}
	}

	/**
	 * Identifier of the room owner; a viewer compares departures against it, and a broadcaster
	 * sets it to its own identifier.
	 */
	private String roomuid;
	/**
	 * Message 0 sets continuous-picture focus, restarts the preview and schedules message 1 after
	 * 100 ms. Message 1 runs a single autofocus and cancels it in the callback. The camera is
	 * fetched from the SDK each time, and errors from message 0 are swallowed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Camera device = (Camera) QavsdkControl.getInstance().getAVContext().getVideoCtrl().getCamera();
			if (msg.what == 0) {
				try {
					Camera.Parameters p = device.getParameters();
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					device.setParameters(p);
					device.startPreview();
					mHandler.sendEmptyMessageDelayed(1, 100);
				} catch (Exception e) {
				}

			} else if (msg.what == 1) {
				device.autoFocus(new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						camera.cancelAutoFocus();
					}
				});
			}

		}
	};

	/**
	 * Leaves because someone else ended the live: the quit is not purposeful, and other members
	 * are notified.
	 */
	private void quiteLivePassively() {
		ToastManager.getInstance(mActivity).show(R.string.login_othervediobackinterrupte);

		this.mLiveHelper.perpareQuitRoom(false, true);
	}

	/**
	 * Last frame seen by the preview callback, used only to detect a size change.
	 */
	private AVVideoCtrl.VideoFrame videoframe;
	/**
	 * Set when the camera opens and released and cleared when the room quit completes.
	 */
	private Camera device;

	void registerOrientationListener() {
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new VideoOrientationEventListener(VedioLiveApplication.getApplication(), SensorManager.SENSOR_DELAY_UI);
		}
	}

	void startOrientationListener() {
		if (mOrientationEventListener != null)
			mOrientationEventListener.enable();
	}

	void stopOrientationListener() {
		if (mOrientationEventListener != null)
			mOrientationEventListener.disable();
	}

	class VideoOrientationEventListener extends OrientationEventListener {
		boolean mbIsTablet = false;
		int mRotationAngle = 0;
		/**
		 * Starts below zero so the first real reading is compared against 0.
		 */
		int mLastOrientation = -25;

		public VideoOrientationEventListener(Context context, int rate) {
			super(context, rate);
			mbIsTablet = PhoneStatusTools.isTablet(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (isRuning) {
				// OrientationEventListener reports -1 when the device lies flat. That is stored so
				// the next real reading is compared against 0.
				if (orientation == -1) {
					mLastOrientation = orientation;
				} else {
					if (mLastOrientation < 0) {
						mLastOrientation = 0;
					}
					// A 20-degree hysteresis: from a stored 0, a reading of 15 is ignored and 30
					// is applied. The stored value is the one after any tablet shift.
					if (orientation - mLastOrientation >= 20 || orientation - mLastOrientation <= -20) {
						// Tablets shift the reading by -90 and wrap it: 30 becomes -60, then 300.
						if (mbIsTablet) {
							orientation = orientation - 90;
							if (orientation < 0) {
								orientation += 360;
							}
						}

						mLastOrientation = orientation;
						// Buckets: 315 to 359 and 0 to 44 give 0, 45 to 134 give 90, 135 to 224
						// give 180, and 225 to 314 give 270. The shifted tablet reading of 300
						// lands on 270.
						if (orientation > 314 || orientation < 45) {
							if (QavsdkControl.getInstance() != null)
								QavsdkControl.getInstance().setRotation(0);
							mRotationAngle = 0;
						} else if (orientation > 44 && orientation < 135) {
							if (QavsdkControl.getInstance() != null)
								QavsdkControl.getInstance().setRotation(90);
							mRotationAngle = 90;
						} else if (orientation > 134 && orientation < 225) {
							if (QavsdkControl.getInstance() != null)
								QavsdkControl.getInstance().setRotation(180);
							mRotationAngle = 180;
						} else {
							if (QavsdkControl.getInstance() != null)
								QavsdkControl.getInstance().setRotation(270);
							mRotationAngle = 270;
						}
					}

				}

			}

		}
	}
}

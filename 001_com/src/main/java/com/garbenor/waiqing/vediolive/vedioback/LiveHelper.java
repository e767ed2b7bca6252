/*
 * Wraps a live room's camera, microphone, instant-messaging and recording calls behind one helper
 * that an activity drives. Device calls go through the AV context held by QavsdkControl, and their
 * results are kept in flags such as isOpenCamera, isMicOpen and mIsFrontCamera, which pause and
 * resume save and restore. Outgoing group messages need the conversation that initTIMListener
 * creates. Incoming batches reach parseIMMessage through the registered listener and become
 * AndroidEventManager events, and custom JSON commands carry a numeric userAction. Camera opens,
 * recording start and stop, and readiness to quit are also reported as events, not return values.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.av.Message.AvMsg;
import com.tencent.av.Message.TIMAvMessageListener;
import com.tencent.av.TIMAvManager;
import com.tencent.av.camera.CameraCaptureSettings;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;
import com.garbenor.waiqing_videolive.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LiveHelper {

	/**
	 * Read whenever a toast is shown, including inside asynchronous callbacks; onDestory sets it
	 * to null.
	 */
	public Context mContext;
	private boolean isMicOpen = false;

	/**
	 * Set to true by perpareQuitRoom and never reset in this class; public so callers can check
	 * whether a quit has begun.
	 */
	public boolean isstoping;

	private TIMAvManager.RoomInfo roomInfo;
	private long streamChannelID;

	/**
	 * Paired slot by slot with mRequestIdentifierList: view i is requested for identifier i. Both
	 * arrays are reused on every request.
	 */
	private AVView[] mRequestViewList = new AVView[MAX_REQUEST_VIEW_COUNT];

	public LiveHelper(Context context) {
		mContext = context;
	}

	/**
	 * Installs the preview callback so mirroring follows the active camera. Does nothing when
	 * there is no video control.
	 */
	public void setCameraPreviewChangeCallback() {
		AVVideoCtrl avVideoCtrl = QavsdkControl.getInstance().getAVContext().getVideoCtrl();
		if (null == avVideoCtrl) {
			return;
		} else {
			avVideoCtrl.setCameraPreviewChangeCallback(mCameraPreviewChangeCallback);
		}
	}

	/**
	 * Writes the static initial_width and initial_height fields of CameraCaptureSettings by
	 * reflection. For a static field the target argument is ignored. If the width lookup fails,
	 * the height is not written either, and the exception is printed and swallowed.
	 */
	private void setCameraCapture(Integer width, Integer height) {
	    Field field = null;
        try {
            field = CameraCaptureSettings.class.getDeclaredField("initial_width");
            field.setAccessible(true);
            field.set(CameraCaptureSettings.class, width);
            field = CameraCaptureSettings.class.getDeclaredField("initial_height");
            field.setAccessible(true);
            field.set(CameraCaptureSettings.class, height);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
	}

	/**
	 * The capture size is set before the camera opens so the camera starts at the Constants size.
	 * The mic is then enabled without checking the result, and isMicOpen is set to true.
	 */
	public void openCameraAndMic() {
	    setCameraCapture(Constants.VideoWidh, Constants.VideoHeight);
		openCamera();
		AVAudioCtrl avAudioCtrl = QavsdkControl.getInstance().getAVContext().getAudioCtrl();
		avAudioCtrl.enableMic(true);
		isMicOpen = true;
	}

	private static final int CAMERA_NONE = -1;
	/**
	 * Camera ids passed to enableCamera and switchCamera; the preview callback also compares its
	 * cameraId against FRONT_CAMERA.
	 */
	private static final int FRONT_CAMERA = 0;
	private static final int BACK_CAMERA = 1;
	private static final boolean LOCAL = true;
	private static final boolean REMOTE = false;
	private static final String UNREAD = "0";
	/**
	 * Caps how many remote views one requestViewList call can fill.
	 */
	private static final int MAX_REQUEST_VIEW_COUNT = 4;

	/**
	 * Reopens whichever camera mIsFrontCamera records. Because that flag starts false, the first
	 * open asks for the back camera.
	 */
	private void openCamera() {
		if (mIsFrontCamera) {
			enableCamera(FRONT_CAMERA, true);
		} else {
			enableCamera(BACK_CAMERA, true);
		}
	}

	public void closeCameraAndMic() {
		closeCamera();
		closeMic();
	}

	/**
	 * Relies on isOpenCamera, which enableCamera sets before the SDK finishes. A toggle made while
	 * an open is still pending therefore closes the camera.
	 */
	public void toggleCamera() {
		if (isOpenCamera) {
			closeCamera();
		} else {
			openCamera();
		}
	}

	public void toggleMic() {
		if (isMicOpen) {
			muteMic();
		} else {
			openMic();
		}
	}

	/**
	 * Disables the camera that mIsFrontCamera names, which is the one the last successful open or
	 * switch recorded.
	 */
	public void closeCamera() {
		if (mIsFrontCamera) {
			enableCamera(FRONT_CAMERA, false);
		} else {
			enableCamera(BACK_CAMERA, false);
		}
	}

	public void closeMic() {
		AVAudioCtrl avAudioCtrl = QavsdkControl.getInstance().getAVContext().getAudioCtrl();
		avAudioCtrl.enableMic(false);
		isMicOpen = false;
	}

	/**
	 * Gets its result in two stages. isOpenCamera is updated at once, whatever the outcome. The
	 * enable completion acts only when enabling: on result 0 it records which camera opened, and
	 * it always pushes ACTION_CAMERAOPENED with the SDK's enable flag, even on failure. If the
	 * synchronous return is non-zero, the same request goes to the other camera. Example: FRONT
	 * (0) returns an error, so BACK (1) is requested, and its success sets mIsFrontCamera to
	 * false. Disabling uses the same fallback.
	 */
	private void enableCamera(int camera, boolean isEnable) {
		if (isEnable) {
			isOpenCamera = true;
		} else {
			isOpenCamera = false;
		}
		AVVideoCtrl avVideoCtrl = QavsdkControl.getInstance().getAVContext().getVideoCtrl();
		if (avVideoCtrl != null) {
			int ret = avVideoCtrl.enableCamera(camera, isEnable, new AVVideoCtrl.EnableCameraCompleteCallback() {
				protected void onComplete(boolean enable, int result) {
					super.onComplete(enable, result);
					if (isEnable) {
						VedioLiveDebugLog.write("enableCamera onComplete enable:" + enable + " result:" + result);
						if (result == 0) {
							if (camera == FRONT_CAMERA) {
								mIsFrontCamera = true;
							} else {
								mIsFrontCamera = false;
							}
						}
						AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_CAMERAOPENED, enable);
					}
				}
			});
			// Fall back to the other camera if the requested one could not be enabled
			if (ret != 0) {
				avVideoCtrl.enableCamera(camera == FRONT_CAMERA ? BACK_CAMERA : FRONT_CAMERA, isEnable,
						new AVVideoCtrl.EnableCameraCompleteCallback() {
					protected void onComplete(boolean enable, int result) {
						super.onComplete(enable, result);
						if (isEnable) {
							if (result == 0) {
								if (camera != FRONT_CAMERA) {
									mIsFrontCamera = true;
								} else {
									mIsFrontCamera = false;
								}
							}
							AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_CAMERAOPENED, enable);
						}
					}
				});
			}
		}
	}

	/**
	 * Requests video for one remote identifier. If the room has no endpoint with that id, only a
	 * toast is shown. Otherwise a one-element list is built, so viewindex ends at 1 and only slot
	 * 0 is rewritten. Each view is requested with source type and size type 1.
	 */
	public void requestViewList(String identifiers) {
		if (TextUtils.isEmpty(identifiers)) {
			return;
		}
		if (QavsdkControl.getInstance().getAVContext().getRoom()
                .getEndpointById(identifiers) == null) {
		    Toast.makeText(mContext, "Wrong Room!!!! Live maybe close already!", Toast.LENGTH_SHORT).show();
		} else {
		    ArrayList<String> alreadyIds = new ArrayList<>();
		    alreadyIds.add(identifiers);
	        int viewindex = 0;
	        for (String id : alreadyIds) {
	            // Stops once MAX_REQUEST_VIEW_COUNT views are filled, so the fixed-size arrays
	            // cannot overflow.
	            if (viewindex >= MAX_REQUEST_VIEW_COUNT) {
	                break;
	            }
	            AVView view = new AVView();
	            view.videoSrcType = 1;
	            view.viewSizeType = 1;
	            mRequestViewList[viewindex] = view;
	            mRequestIdentifierList[viewindex] = id;
	            viewindex++;
	        }
	        QavsdkControl
	        .getInstance()
	        .getRoom()
	        .requestViewList(mRequestIdentifierList, mRequestViewList, viewindex, mRequestViewListCompleteCallback);
        }
	}

	private String[] mRequestIdentifierList = new String[MAX_REQUEST_VIEW_COUNT];

	/**
	 * A boxed Boolean that is auto-unboxed when read in toggleCamera and pause.
	 */
	private Boolean isOpenCamera = false;

	private AVVideoCtrl.CameraPreviewChangeCallback mCameraPreviewChangeCallback = new AVVideoCtrl.CameraPreviewChangeCallback() {
		@Override
		public void onCameraPreviewChangeCallback(int cameraId) {
			// Mirrors the preview only while the front camera is producing frames.
			QavsdkControl.getInstance().setMirror(cameraId == FRONT_CAMERA);
		}
	};

	private AVRoomMulti.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVRoomMulti.RequestViewListCompleteCallback() {

		@Override
		public void OnComplete(String[] identifierList, AVView[] views, int result_count, int status) {
			// For every identifier the SDK returns, asks QavsdkControl to show that member's video
			// view. status and result_count are not checked.
			for (String id : identifierList) {
			    QavsdkControl.getInstance().showVideoView(false, id);
			}
		}
	};

	/**
	 * Sends a message the caller has already built. When no group conversation exists, nothing is
	 * sent and no callback runs. On success each element is echoed through handleTextMessage,
	 * which casts it to TIMTextElem, so only text elements are expected. The sender is labelled
	 * "WO" when the message is your own, otherwise with the nickname or the sender id.
	 */
	public void sendGroupText(TIMMessage Nmsg) {


		if (mGroupConversation != null) {
			mGroupConversation.sendMessage(Nmsg, new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int i, String s) {
					// Only errors 85 and 6011 produce a toast, each from a string resource; every
					// other code is dropped silently.
					if (i == 85) {
						ToastManager.getInstance(mContext).show(R.string.login_sendmsgtoolong);
					} else if (i == 6011) {
						ToastManager.getInstance(mContext).show(R.string.login_sendgroupnoexist);
					}
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
					for (int j = 0; j < timMessage.getElementCount(); j++) {
						TIMElem elem = timMessage.getElement(j);
						if (timMessage.isSelf()) {
							handleTextMessage(elem, "WO");
						} else {
							TIMUserProfile sendUser = timMessage.getSenderProfile();
							String name;
							if (sendUser != null) {
								name = sendUser.getNickName();
							} else {
								name = timMessage.getSender();
							}
							handleTextMessage(elem, name);
						}
					}
				}
			});
		}
	}

	/**
	 * send group message
	 * 发送IM消息
	 */
	
	
	private void sendGroupMessage(int cmd, String param, final TIMValueCallBack<TIMMessage> callback) {
		// Builds the command payload as a JSON object with userAction and actionParam. Example:
		// cmd 2 with param "" gives an object whose userAction is 2 and whose actionParam is
		// empty. The payload goes out as one custom element, encoded with getBytes(), which
		// handleCustomMsg later decodes as UTF-8.
		JSONObject inviteCmd = new JSONObject();
		try {
			inviteCmd.put("userAction", cmd);
			inviteCmd.put("actionParam", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String cmds = inviteCmd.toString();
		TIMMessage Gmsg = new TIMMessage();
		TIMCustomElem elem = new TIMCustomElem();
		elem.setData(cmds.getBytes());
		elem.setDesc("");
		Gmsg.addElement(elem);

		if (mGroupConversation != null) {
			mGroupConversation.sendMessage(Gmsg, callback);
		} else {
			// With no conversation, the callback still gets an error, with code 0. Callers such as
			// perpareQuitRoom therefore continue instead of waiting forever.
			if (callback != null) {
				callback.onError(0, "mGroupConversation on create");
			}
		}
	}

	/**
	 * Fire-and-forget version that shows literal English toasts for the same two error codes and
	 * ignores success.
	 */
	public void sendGroupMessage(int cmd, String param) {
		sendGroupMessage(cmd, param, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int i, String s) {
				if (i == 85) {
					Toast.makeText(mContext, "Text too long ", Toast.LENGTH_SHORT).show();
				} else if (i == 6011) {
					Toast.makeText(mContext, "Host don't exit ", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {

			}
		});
	}

	/**
	 * Stays null until initTIMListener runs, and every group send checks it before use.
	 */
	private TIMConversation mGroupConversation;
	/**
	 * Set to the room id as its peer by initTIMListener, then replaced by each sendC2CMessage call
	 * with that call's recipient.
	 */
	private TIMConversation mC2CConversation;

	/**
	 * Must run before any group send or incoming parsing. Each call adds msgListener again;
	 * notifyQuitReady removes it.
	 */
	public void initTIMListener(String chatRoomId) {
		mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomId); // 获取房间号为chatRoomId
																												// 群聊会话对象
		TIMManager.getInstance().addMessageListener(msgListener); // 添加消息接收监听
		mC2CConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatRoomId);
	}

	private TIMMessageListener msgListener = new TIMMessageListener() {

		@Override
		public boolean onNewMessages(List<TIMMessage> list) {
			parseIMMessage(list);
			return false;
		}
	};

	/**
	 * Removes the listener before announcing readiness, so no later message is parsed once the
	 * quit event has been pushed.
	 */
	private void notifyQuitReady() {
	    VedioLiveDebugLog.write("notifyQuitReady");
		TIMManager.getInstance().removeMessageListener(msgListener);
		AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_READYQUITVEDIOBACK);
	}

	/**
	 * Cases: bPurpose and notifyother true with the network up sends command 2, which receivers
	 * turn into ACTION_AVIMCMD_LEAVELIVE, and waits for success or error before notifyQuitReady.
	 * Every other combination announces readiness at once.
	 */
	public void perpareQuitRoom(boolean bPurpose, boolean notifyother) {
		isstoping = true;
		if (bPurpose) {
			if (SystemUtils.isNetworkAvailable(XApplication.getApplication()) && notifyother) {
				sendGroupMessage(2, "", new TIMValueCallBack<TIMMessage>() {
					@Override
					public void onError(int i, String s) {

						notifyQuitReady();
					}

					@Override
					public void onSuccess(TIMMessage timMessage) {
						notifyQuitReady();
					}
				});
			} else {
				notifyQuitReady();
			}
		} else {
			notifyQuitReady();
		}
	}

	/**
	 * Snapshot of device state taken by pause and used by resume.
	 */
	private boolean isBakCameraOpen;
	private boolean isBakMicOpen;

	/**
	 * Saves the current flags. Only if the camera or mic was open does it send command 4 (received
	 * as ACTION_AVIMCMD_HOSTLEAVE) and close both. Closing does not wait for the send to finish.
	 */
	public void pause() {
		isBakCameraOpen = isOpenCamera;
		isBakMicOpen = isMicOpen;
		if (isBakCameraOpen || isBakMicOpen) {
			sendGroupMessage(4, "", new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int i, String s) {
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
				}
			});
			closeCameraAndMic();
		}
	}

	/**
	 * Sends command 5 (received as ACTION_AVIMCMD_HOSTBACK) and reopens only the devices that were
	 * open at pause time. The snapshot is not cleared, so it stays until the next pause or
	 * setDeviceOpenedWithPause.
	 */
	public void resume() {
		if (isBakCameraOpen || isBakMicOpen) {
			sendGroupMessage(5, "", new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int i, String s) {
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
				}
			});
			if (isBakCameraOpen) {
				openCamera();
			}
			if (isBakMicOpen) {
				openMic();
			}
		}
	};
	
	/**
	 * Marks both devices as closed now but open in the snapshot, so the next resume opens the
	 * camera and the mic.
	 */
	public void setDeviceOpenedWithPause() {
		isBakCameraOpen = true;
		isBakMicOpen = true;
		isOpenCamera = false;
		isMicOpen = false;
	}
	

	/**
	 * Updates the flags only and makes no SDK call; use it when the devices were opened elsewhere.
	 */
	public void setDeviceOpened() {
		isOpenCamera = true;
		isMicOpen = true;
	}

	/**
	 * Marks the first message of the batch as read, then walks the batch from last to first. A
	 * group-deletion system element pushes ACTION_HOST_LEAVE. Custom elements are handled whatever
	 * conversation they came from. Text is accepted only when the conversation or its peer is
	 * null, or the peer equals the current room id as a string. Example: with room 1234, text from
	 * peer "1234" is shown and text from peer "5678" is dropped.
	 */
	private void parseIMMessage(List<TIMMessage> list) {
		List<TIMMessage> tlist = list;
		if (tlist.size() > 0 && mGroupConversation != null) {
			mGroupConversation.setReadMessage(tlist.get(0));
		}
		for (int i = tlist.size() - 1; i >= 0; i--) {
			TIMMessage currMsg = tlist.get(i);
			for (int j = 0; j < currMsg.getElementCount(); j++) {
				if (currMsg.getElement(j) != null) {
					TIMElem elem = currMsg.getElement(j);
					TIMElemType type = elem.getType();
					String sendId = currMsg.getSender();

					if (type == TIMElemType.GroupSystem) {
						if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == ((TIMGroupSystemElem) elem).getSubtype()) {
							AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_HOST_LEAVE);
						}
					}
					if (type == TIMElemType.Custom) {
						String id, nickname;
						// Without a sender profile, the sender id is used both as identifier and
						// as nickname.
						if (currMsg.getSenderProfile() != null) {
							id = currMsg.getSenderProfile().getIdentifier();
							nickname = currMsg.getSenderProfile().getNickName();
						} else {
							id = sendId;
							nickname = sendId;
						}

						handleCustomMsg(elem, id, nickname);

					} else if ((currMsg.getConversation() == null || currMsg.getConversation().getPeer() == null
							|| String.valueOf(VedioLiveApplication.getCurrntRoomID()).equals(currMsg.getConversation().getPeer()))) {
						if (type == TIMElemType.Text) {
							if (currMsg.isSelf()) {
								handleTextMessage(elem, "WO");
							} else {
								String sendIdName = sendId;
								if (currMsg.getSenderProfile() != null) {
									// An empty nickname falls back to the sender id.
									if (!currMsg.getSenderProfile().getNickName().equals("")) {
										sendIdName = currMsg.getSenderProfile().getNickName();
									}
								}
								handleTextMessage(elem, sendIdName);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Casts without a type check, so callers must pass a text element. Pushes ACTION_RECEIVETEXT
	 * with the text and the display name.
	 */
	private void handleTextMessage(TIMElem elem, String name) {
		TIMTextElem textElem = (TIMTextElem) elem;
		AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_RECEIVETEXT, textElem.getText(), name);
	}

	/**
	 * Decodes the payload as UTF-8 and maps userAction to an event. Commands 1 and 2 carry the
	 * sender's identifier and nickname, 3 to 5 carry no arguments, and only 100 reads actionParam,
	 * which it forwards as ACTION_AVIMCMD_MICCHANGE. Unknown codes are ignored. Malformed JSON or
	 * a missing key raises JSONException, which is swallowed.
	 */
	private void handleCustomMsg(TIMElem elem, String identifier, String nickname) {
		// 获取消息内容
		try {
			TIMCustomElem customElem = (TIMCustomElem) elem;
			String TextMsg = new String(customElem.getData(), "UTF-8");
			JSONTokener jsonParser = new JSONTokener(TextMsg);
			JSONObject json = (JSONObject) jsonParser.nextValue();

			String param;
			switch (json.getInt("userAction")) {
			case 1:
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVIMCMD_ENTERLIVE, identifier, nickname);
				break;
			case 2:
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVIMCMD_LEAVELIVE, identifier,
						nickname);
				break;
			case 3:
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVIMCMD_PRAISE);
				break;

			case 4:
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVIMCMD_HOSTLEAVE);
				break;

			case 5:
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVIMCMD_HOSTBACK);
				break;
			case 100:
				param = json.getString("actionParam");
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVIMCMD_MICCHANGE, param);
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
		}
	}

	/**
	 * Written by the enable completions and the switch callback; openCamera and closeCamera read
	 * it to choose a camera.
	 */
	public boolean mIsFrontCamera = false;
	/**
	 * 摄像头切换完成监听
	 */
	private AVVideoCtrl.SwitchCameraCompleteCallback mSwitchCameraCompleteCallback = new AVVideoCtrl.SwitchCameraCompleteCallback() {
		@Override
		protected void onComplete(int cameraId, int result) {
			super.onComplete(cameraId, result);
			// Flips only on success, so the flag must already describe the camera that was active
			// before the switch.
			if (result == 0) {
				mIsFrontCamera = !mIsFrontCamera;
			}
		}
	};

	public boolean isFrontCamera() {
		return mIsFrontCamera;
	}

	/**
	 * Asks for the camera opposite to mIsFrontCamera and returns the SDK's immediate code. The
	 * flag changes later, in mSwitchCameraCompleteCallback.
	 */
	public int switchCamera() {
		AVVideoCtrl avVideoCtrl = QavsdkControl.getInstance().getAVContext().getVideoCtrl();
		int result = avVideoCtrl.switchCamera(mIsFrontCamera ? BACK_CAMERA : FRONT_CAMERA, mSwitchCameraCompleteCallback);
		return result;
	}

	public boolean isMicOpen() {
		return isMicOpen;
	}

	/**
	 * Same SDK call as openCameraAndMic's mic step, without changing the capture size or the
	 * camera.
	 */
	public void openMic() {
		AVAudioCtrl avAudioCtrl = QavsdkControl.getInstance().getAVContext().getAudioCtrl();
		avAudioCtrl.enableMic(true);
		isMicOpen = true;
	}

	public void muteMic() {
		AVAudioCtrl avAudioCtrl = QavsdkControl.getInstance().getAVContext().getAudioCtrl();
		avAudioCtrl.enableMic(false);
		isMicOpen = false;
	}

	/**
	 * Tracks torch state. It changes only after setParameters succeeds on the camera handler
	 * thread.
	 */
	private boolean flashLgihtStatus = false;

	/**
	 * Follows the chain video control, Camera, Parameters, camera Handler; if any link is missing
	 * or of another type, nothing happens. Parameters are read on the calling thread, but the
	 * change is posted to the SDK's camera handler. A RuntimeException leaves flashLgihtStatus
	 * unchanged, so the next toggle tries the same mode again.
	 */
	public void toggleFlashLight() {
		AVVideoCtrl videoCtrl = QavsdkControl.getInstance().getAVContext().getVideoCtrl();
		Object cam = null;
		Camera.Parameters camParam = null;
		if (videoCtrl != null) {
			cam = videoCtrl.getCamera();
			if (cam != null && cam instanceof Camera) {
				camParam = ((Camera) cam).getParameters();
				if (camParam != null) {
					Object camHandler = videoCtrl.getCameraHandler();
					if (camHandler != null && camHandler instanceof Handler) {
						if (flashLgihtStatus == false) {
							final Camera finalCam = (Camera) cam;
							final Camera.Parameters finalCamParam = camParam;
							((Handler) camHandler).post(new Runnable() {
								@Override
								public void run() {
									try {
										finalCamParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
										finalCam.setParameters(finalCamParam);
										flashLgihtStatus = true;
									} catch (RuntimeException tem) {
										// do nothing
									}
								}
							});
						} else {
							final Camera finalCam = (Camera) cam;
							final Camera.Parameters finalCamParam = camParam;
							((Handler) camHandler).post(new Runnable() {
								@Override
								public void run() {
									try {
										finalCamParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
										finalCam.setParameters(finalCamParam);
										flashLgihtStatus = false;
									} catch (RuntimeException tem) {
										// do nothing
									}
								}
							});
						}
					}
				}
			}
		}
	}
	
    /**
     * Builds the same userAction/actionParam payload as the group path and sends it to sendId as a
     * one-to-one message. It overwrites mC2CConversation and ignores the result.
     */
    public void sendC2CMessage(int cmd, String Param, String sendId) {
		JSONObject inviteCmd = new JSONObject();
		try {
			inviteCmd.put("userAction", cmd);
			inviteCmd.put("actionParam", Param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String cmds = inviteCmd.toString();
		TIMMessage msg = new TIMMessage();
		TIMCustomElem elem = new TIMCustomElem();
		elem.setData(cmds.getBytes());
		elem.setDesc("");
		msg.addElement(elem);

		mC2CConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sendId);

		mC2CConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int i, String s) {

			}

			@Override
			public void onSuccess(TIMMessage timMessage) {

			}
		});
	}
    
	/**
	 * When VedioLiveBack.Need_Record is false, reports success at once without calling the SDK.
	 * Otherwise roomid is used as both relation id and room id, and the callback pushes
	 * ACTION_STARTRECORD with true or false. It also installs an AV message listener that toasts
	 * each message's string form.
	 */
	public void startRecord(final TIMAvManager.RecordParam mRecordParam, int roomid) {
	    if (!VedioLiveBack.Need_Record) {
	        VedioLiveDebugLog.write("pushEvent(VedioEvent.ACTION_STARTRECORD,true)");
            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_STARTRECORD, true);
	    } else {
			// requireNonNull throws NullPointerException right away if TIMAvManager has no
			// instance.
			TIMAvManager.RoomInfo mRoomInfo = new TIMAvManager.RoomInfo(Objects.requireNonNull(TIMAvManager.getInstance()));
			mRoomInfo.setRelationId(roomid);
			mRoomInfo.setRoomId(roomid);
			final TIMCallBack mRecordCallBack = new TIMCallBack() {
				@Override
				public void onError(int i, String s) {
					AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_STARTRECORD, false);
				}

				@Override
				public void onSuccess() {
					AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_STARTRECORD, true);
				}
			};
			TIMAvManager.getInstance().requestMultiVideoRecorderStart(mRoomInfo, mRecordParam, mRecordCallBack);
			TIMAvManager.getInstance().setMessageListener(new TIMAvMessageListener() {
				@Override
				public boolean onNewMessages(AvMsg arg0) {
					ToastManager.getInstance(mContext).show(arg0.toString());
					return false;
				}
			});
		}
	}

	/**
	 * Mirrors startRecord. The no-record path pushes true with an empty path, so receivers get the
	 * same argument shape as a real stop. A real stop passes the first returned file name, while
	 * an error pushes only false, with no path.
	 */
	public void stopRecord(int roomid) {
	    if (!VedioLiveBack.Need_Record) {
            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_STOPRECORD,true,"");
	    } else {
			TIMAvManager.RoomInfo mRoomInfo = new TIMAvManager.RoomInfo(Objects.requireNonNull(TIMAvManager.getInstance()));
			mRoomInfo.setRelationId(roomid);
			mRoomInfo.setRoomId(roomid);
			TIMValueCallBack<List<String>> mRecordCallBack = new TIMValueCallBack<List<String>>() {
				@Override
				public void onError(int i, String s) {
					AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_STOPRECORD, false);
				}

				@Override
				public void onSuccess(List<String> files) {
					AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_STOPRECORD, true, files.get(0));
				}
			};
			TIMAvManager.getInstance().requestMultiVideoRecorderStop(mRoomInfo, mRecordCallBack);
		}
	}

	/**
	 * Drops the context; any later toast in this class would then be given null.
	 */
	public void onDestory() {
		mContext = null;
	}

	private boolean changeAuthority(long auth_bits, byte[] auth_buffer, AVRoomMulti.ChangeAuthorityCallback callback) {
		QavsdkControl qavsdk = QavsdkControl.getInstance();
		AVContext avContext = qavsdk.getAVContext();
		AVRoomMulti room = avContext.getRoom();
		if (auth_buffer != null) {
			return room.changeAuthority(auth_bits, auth_buffer, auth_buffer.length, callback);
		} else {
			return room.changeAuthority(auth_bits, null, 0, callback);
		}
	}

	/**
	 * Starts the audio control's TRAE service only when the singleton, its AV context and its
	 * audio control all exist; otherwise it does nothing.
	 */
	public void initAudioService() {
		if ((QavsdkControl.getInstance() != null) && (QavsdkControl.getInstance().getAVContext() != null)
				&& (QavsdkControl.getInstance().getAVContext().getAudioCtrl() != null)) {

			QavsdkControl.getInstance().getAVContext().getAudioCtrl().startTRAEService();
		}
	}

	/**
	 * Stops the TRAE service under the same null checks as initAudioService.
	 */
	public void uninitAudioService() {
		if ((QavsdkControl.getInstance() != null) && (QavsdkControl.getInstance().getAVContext() != null)
				&& (QavsdkControl.getInstance().getAVContext().getAudioCtrl() != null)) {
			QavsdkControl.getInstance().getAVContext().getAudioCtrl().stopTRAEService();
		}
	}

}

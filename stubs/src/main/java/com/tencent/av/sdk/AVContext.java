/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMManager;

/**
 * One started AV session of a logged-in IM user; it enters one room at a time.
 */
public class AVContext {

	public static class StartParam {
		public int sdkAppId;
		public String accountType;
		public String appIdAt3rd;
		public String identifier;
		public String userSig;
	}

	public interface StartContextCompleteCallback {
		void OnComplete(int result);
	}

	final Context context;
	final Handler handler = new Handler(Looper.getMainLooper());
	String identifier;
	private boolean started;
	private final AVAudioCtrl audioCtrl;
	private final AVVideoCtrl videoCtrl;
	AVRoomMulti room;

	private AVContext(Context context) {
		this.context = context.getApplicationContext();
		audioCtrl = new AVAudioCtrl();
		videoCtrl = new AVVideoCtrl(this);
	}

	public static AVContext createInstance(Context context) {
		return new AVContext(context);
	}

	/**
	 * Starts for the IM user logged in; another identifier, or none, fails with 1001.
	 */
	public int start(StartParam param, final StartContextCompleteCallback cb) {
		String login = TIMManager.getInstance().getLoginUser();
		final int result = (param.identifier != null && param.identifier.length() > 0
				&& param.identifier.equals(login) && param.sdkAppId > 0) ? 0 : 1001;
		if (result == 0) {
			identifier = param.identifier;
			started = true;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				cb.OnComplete(result);
			}
		});
		return 0;
	}

	/**
	 * Leaves the room and frees camera and microphone.
	 */
	public int stop() {
		exitRoom();
		videoCtrl.release();
		audioCtrl.release();
		started = false;
		return 0;
	}

	public AVRoomMulti getRoom() {
		return room;
	}

	public AVAudioCtrl getAudioCtrl() {
		return audioCtrl;
	}

	public AVVideoCtrl getVideoCtrl() {
		return videoCtrl;
	}

	/**
	 * Enters param's room; without autoCreateRoom the room must have a member already.
	 */
	public int enterRoom(AVRoomMulti.EventListener listener, AVRoomMulti.EnterParam param) {
		if (!started) {
			return 1101;
		}
		if (room != null) {
			return 1003;
		}
		room = AVRoomMulti.enter(this, listener, param);
		return 0;
	}

	/**
	 * @return 0 when leaving starts, 1 when not in a room
	 */
	public int exitRoom() {
		if (room == null) {
			return 1;
		}
		AVRoomMulti r = room;
		room = null;
		r.exit();
		return 0;
	}
}

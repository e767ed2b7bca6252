/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud recording of a room: start keeps the file name, stop hands it back as the file id.
 */
public class TIMAvManager {
	private static TIMAvManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, String> recordings = new HashMap<Integer, String>();
	private Message.TIMAvMessageListener messageListener;

	public static synchronized TIMAvManager getInstance() {
		if (instance == null) {
			instance = new TIMAvManager();
		}
		return instance;
	}

	public static class RoomInfo {
		int relationId;
		int roomId;

		public RoomInfo(TIMAvManager manager) {
		}

		public void setRelationId(int relationId) {
			this.relationId = relationId;
		}

		public void setRoomId(int roomId) {
			this.roomId = roomId;
		}
	}

	public class RecordParam {
		String filename = "";
		int classId;

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public void setClassId(int classId) {
			this.classId = classId;
		}
	}

	public void setMessageListener(Message.TIMAvMessageListener listener) {
		messageListener = listener;
	}

	/**
	 * A room records once at a time; a second start fails.
	 */
	public void requestMultiVideoRecorderStart(final RoomInfo room, final RecordParam param, final TIMCallBack cb) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (recordings.containsKey(room.roomId)) {
					cb.onError(1, "room " + room.roomId + " is recording");
				} else {
					recordings.put(room.roomId, param.filename);
					cb.onSuccess();
				}
			}
		});
	}

	public void requestMultiVideoRecorderStop(final RoomInfo room, final TIMValueCallBack<List<String>> cb) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String file = recordings.remove(room.roomId);
				if (file == null) {
					cb.onError(1, "room " + room.roomId + " is not recording");
				} else {
					List<String> files = new ArrayList<String>();
					files.add(file);
					cb.onSuccess(files);
				}
			}
		});
	}
}

/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.sdk;

import com.tencent.av.ServerLives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A context's place in a room. Members are told when others enter, leave and turn their camera
 * on or off.
 */
public class AVRoomMulti {

	public static final int EVENT_ID_ENDPOINT_ENTER = 1;
	public static final int EVENT_ID_ENDPOINT_EXIT = 2;
	public static final int EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO = 3;
	public static final int EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO = 4;

	public interface EventListener {
		void onEnterRoomComplete(int result);

		void onExitRoomComplete();

		void onRoomDisconnect(int errorCode);

		void onEndpointsUpdateInfo(int eventid, String[] identifiers);

		void onSemiAutoRecvCameraVideo(String[] identifiers);

		void onCameraSettingNotify(int width, int height, int fps);

		void onRoomEvent(int type, int subtype, Object data);

		void onPrivilegeDiffNotify(int privilege);
	}

	public interface RequestViewListCompleteCallback {
		void OnComplete(String[] identifierList, AVView[] viewList, int count, int result);
	}

	public static abstract class ChangeAuthorityCallback {
		protected void onChangeAuthority(int result) {
		}
	}

	public static class EnterParam {
		int roomId;
		long authBits;
		String controlRole;
		boolean autoCreateRoom;
		boolean enableMic;
		boolean enableSpeaker;

		public static class Builder {
			private final EnterParam p = new EnterParam();

			public Builder(int roomId) {
				p.roomId = roomId;
			}

			public Builder auth(long authBits, byte[] authBuffer) {
				p.authBits = authBits;
				return this;
			}

			public Builder avControlRole(String role) {
				p.controlRole = role;
				return this;
			}

			public Builder autoCreateRoom(boolean auto) {
				p.autoCreateRoom = auto;
				return this;
			}

			public Builder isEnableMic(boolean enable) {
				p.enableMic = enable;
				return this;
			}

			public Builder isEnableSpeaker(boolean enable) {
				p.enableSpeaker = enable;
				return this;
			}

			/**
			 * The audio category is ignored in this stub, and so are the receive mode and the
			 * fixed-degree flag below; the real SDK's builder keeps these settings for entering
			 * the room.
			 */
			public Builder audioCategory(int category) {
				return this;
			}

			public Builder videoRecvMode(int mode) {
				return this;
			}

			public Builder isDegreeFixed(boolean fixed) {
				return this;
			}

			public EnterParam build() {
				return p;
			}
		}
	}

	private static final Map<Integer, List<AVRoomMulti>> rooms = new HashMap<Integer, List<AVRoomMulti>>();
	/** The broadcaster on another device of a room entered through the company server's list. */
	private static final Map<Integer, String> remoteHosts = new HashMap<Integer, String>();

	private final AVContext context;
	private final EventListener listener;
	private final int roomId;
	boolean hasCamera;

	private AVRoomMulti(AVContext context, EventListener listener, int roomId) {
		this.context = context;
		this.listener = listener;
		this.roomId = roomId;
	}

	static AVRoomMulti enter(final AVContext context, final EventListener listener, final EnterParam param) {
		final AVRoomMulti self = new AVRoomMulti(context, listener, param.roomId);
		final List<AVRoomMulti> members = rooms.get(param.roomId);
		if ((members == null || members.isEmpty()) && !param.autoCreateRoom) {
			// a room made on another device: entered while the company server lists its live
			new Thread() {
				@Override
				public void run() {
					final String host = ServerLives.host(String.valueOf(param.roomId), context.identifier);
					context.handler.post(new Runnable() {
						@Override
						public void run() {
							if (context.room != self) {
								return; // left while the server was asked
							}
							if (host == null) {
								context.room = null;
								listener.onEnterRoomComplete(1003);
							} else {
								remoteHosts.put(param.roomId, host);
								self.join();
							}
						}
					});
				}
			}.start();
			return self;
		}
		self.join();
		return self;
	}

	private void join() {
		final AVRoomMulti self = this;
		final List<AVRoomMulti> list = rooms.containsKey(roomId) ? rooms.get(roomId) : new ArrayList<AVRoomMulti>();
		rooms.put(roomId, list);
		final List<AVRoomMulti> others = new ArrayList<AVRoomMulti>(list);
		list.add(self);
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEnterRoomComplete(0);
				if (remoteHosts.containsKey(roomId)) {
					listener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, new String[] { remoteHosts.get(roomId) });
				}
				for (AVRoomMulti o : others) {
					o.listener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_ENTER, new String[] { self.context.identifier });
					if (o.hasCamera) {
						listener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, new String[] { o.context.identifier });
					}
				}
			}
		});
	}

	void exit() {
		List<AVRoomMulti> list = rooms.get(roomId);
		if (list != null) {
			list.remove(this);
		}
		if (list == null || list.isEmpty()) {
			remoteHosts.remove(roomId);
		}
		final List<AVRoomMulti> others = list == null ? new ArrayList<AVRoomMulti>() : new ArrayList<AVRoomMulti>(list);
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				for (AVRoomMulti o : others) {
					o.listener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_EXIT, new String[] { context.identifier });
				}
				listener.onExitRoomComplete();
			}
		});
	}

	/**
	 * Tells every member, this one too, that this member's camera went on or off.
	 */
	void setHasCamera(boolean has) {
		hasCamera = has;
		List<AVRoomMulti> list = rooms.get(roomId);
		if (list == null) {
			return;
		}
		final List<AVRoomMulti> all = new ArrayList<AVRoomMulti>(list);
		final int event = has ? EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO : EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO;
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				for (AVRoomMulti o : all) {
					o.listener.onEndpointsUpdateInfo(event, new String[] { context.identifier });
				}
			}
		});
	}

	public AVEndpoint getEndpointById(String identifier) {
		if (identifier.equals(remoteHosts.get(roomId))) {
			return new AVEndpoint(identifier);
		}
		List<AVRoomMulti> list = rooms.get(roomId);
		if (list != null) {
			for (AVRoomMulti o : list) {
				if (o.context.identifier.equals(identifier)) {
					return new AVEndpoint(identifier);
				}
			}
		}
		return null;
	}

	/**
	 * Asks for the first count streams; those of members not in the room are left out.
	 */
	public int requestViewList(String[] identifiers, AVView[] views, int count, final RequestViewListCompleteCallback cb) {
		final List<String> ids = new ArrayList<String>();
		final List<AVView> vs = new ArrayList<AVView>();
		for (int i = 0; i < count && i < identifiers.length; i++) {
			if (getEndpointById(identifiers[i]) != null) {
				ids.add(identifiers[i]);
				vs.add(views[i]);
			}
		}
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				cb.OnComplete(ids.toArray(new String[ids.size()]), vs.toArray(new AVView[vs.size()]), ids.size(), 0);
			}
		});
		return 0;
	}

	/**
	 * Here every authority change succeeds with result 0 and the auth bits and buffer are ignored,
	 * whereas the real SDK asks its server and can report a failure.
	 */
	public boolean changeAuthority(long authBits, byte[] authBuffer, int length, final ChangeAuthorityCallback cb) {
		context.handler.post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onChangeAuthority(0);
				}
			}
		});
		return true;
	}
}

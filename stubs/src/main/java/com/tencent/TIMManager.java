/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
	private static TIMManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
	private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
	private Context context;
	private String loginUser = "";
	private int sdkAppId;
	private TIMUserStatusListener userStatusListener;
	private boolean logPrint;
	private TIMLogLevel logLevel = TIMLogLevel.INFO;

	public static synchronized TIMManager getInstance() {
		if (instance == null) {
			instance = new TIMManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Both log settings are only stored; this stub writes no log at any level, while the SDK
	 * prints its own logs according to them.
	 */
	public void setLogPrintEanble(boolean enable) {
		logPrint = enable;
	}

	public void setLogLevel(TIMLogLevel level) {
		logLevel = level;
	}

	/**
	 * An empty body, since nothing here is reported; in the SDK this call turns its usage
	 * reporting off.
	 */
	public void disableBeaconReport() {
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		// The listener is kept but never called, as nothing here forces a user offline or lets a
		// sign expire; the SDK calls it on those events.
		userStatusListener = listener;
	}

	/**
	 * Logs user in with the sign the server gave; the app id, identifier and sign must be set.
	 */
	public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb) {
		if (context == null) {
			postError(cb, 6013, "sdk not initialized");
			return;
		}
		if (sdkAppId <= 0 || user == null || user.identifier == null || user.identifier.length() == 0) {
			postError(cb, 6017, "invalid parameters");
			return;
		}
		if (userSig == null || userSig.length() == 0) {
			postError(cb, 70009, "invalid user sig");
			return;
		}
		// Any non-empty sign is taken as it is, with no network call, unlike the SDK, which has
		// the server verify the sign before the login succeeds.
		this.sdkAppId = sdkAppId;
		loginUser = user.identifier;
		post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onSuccess();
				}
			}
		});
	}

	public void logout(final TIMCallBack cb) {
		if (loginUser.length() == 0) {
			postError(cb, 6014, "not logged in");
			return;
		}
		loginUser = "";
		post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onSuccess();
				}
			}
		});
	}

	/**
	 * The identifier logged in, empty when none.
	 */
	public String getLoginUser() {
		return loginUser;
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		String key = type + "/" + peer;
		TIMConversation c = conversations.get(key);
		if (c == null) {
			c = new TIMConversation(type, peer);
			conversations.put(key, c);
		}
		return c;
	}

	public boolean deleteConversation(TIMConversationType type, String peer) {
		return conversations.remove(type + "/" + peer) != null;
	}

	public void addMessageListener(TIMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(TIMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands msg to the listeners unless the logged-in user sent it.
	 */
	void deliver(TIMMessage msg) {
		if (msg.isSelf()) {
			return;
		}
		List<TIMMessage> list = new ArrayList<TIMMessage>();
		list.add(msg);
		for (TIMMessageListener l : new ArrayList<TIMMessageListener>(listeners)) {
			if (l.onNewMessages(list)) {
				break;
			}
		}
	}

	void post(Runnable r) {
		handler.post(r);
	}

	void postError(final TIMCallBack cb, final int code, final String desc) {
		post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onError(code, desc);
				}
			}
		});
	}

	void postError(final TIMValueCallBack<?> cb, final int code, final String desc) {
		post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onError(code, desc);
				}
			}
		});
	}
}

/*
 * Stand-in for the Tencent IM SDK (TIM): a plain in-process replacement with only the members
 * the video-live code calls. Login, groups and messages are kept in this process and complete
 * through their callbacks on the main thread.
 */
package com.tencent;

import com.tencent.av.ServerLives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupManager {
	private static TIMGroupManager instance;

	private static class Group {
		String owner;
		String type;
		String name;
		final List<String> members = new ArrayList<String>();
	}

	private final Map<String, Group> groups = new HashMap<String, Group>();

	public static synchronized TIMGroupManager getInstance() {
		if (instance == null) {
			instance = new TIMGroupManager();
		}
		return instance;
	}

	List<String> getMembers(String groupId) {
		Group g = groups.get(groupId);
		return g == null ? null : g.members;
	}

	/**
	 * Creates groupId owned by the logged-in user; an id in use fails with code 10025.
	 */
	public void createGroup(String type, List<String> members, String name, final String groupId,
			final TIMValueCallBack<String> cb) {
		TIMManager manager = TIMManager.getInstance();
		String self = manager.getLoginUser();
		if (self.length() == 0) {
			manager.postError(cb, 6014, "not logged in");
			return;
		}
		if (groups.containsKey(groupId)) {
			manager.postError(cb, 10025, "group id has been used");
			return;
		}
		Group g = new Group();
		g.owner = self;
		g.type = type;
		g.name = name;
		g.members.add(self);
		for (String m : members) {
			if (!g.members.contains(m)) {
				g.members.add(m);
			}
		}
		groups.put(groupId, g);
		manager.post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess(groupId);
			}
		});
	}

	/**
	 * Joins groupId; a missing group fails with 10010 (unless the server lists it), a member already in it with 10013.
	 */
	public void applyJoinGroup(final String groupId, final String reason, final TIMCallBack cb) {
		final TIMManager manager = TIMManager.getInstance();
		final String self = manager.getLoginUser();
		Group g = groups.get(groupId);
		if (self.length() == 0) {
			manager.postError(cb, 6014, "not logged in");
		} else if (g == null) {
			// the chat room of a live made on another device: its broadcaster's, while the company server lists it
			new Thread() {
				@Override
				public void run() {
					final String host = ServerLives.host(groupId, self);
					manager.post(new Runnable() {
						@Override
						public void run() {
							if (host != null && !groups.containsKey(groupId)) {
								Group live = new Group();
								live.owner = host;
								live.type = "AVChatRoom";
								live.members.add(host);
								groups.put(groupId, live);
							}
							if (groups.containsKey(groupId)) {
								applyJoinGroup(groupId, reason, cb);
							} else {
								manager.postError(cb, 10010, "group not found");
							}
						}
					});
				}
			}.start();
		} else if (g.members.contains(self)) {
			manager.postError(cb, 10013, "already a member");
		} else {
			g.members.add(self);
			postSuccess(cb);
		}
	}

	public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
		TIMManager manager = TIMManager.getInstance();
		Group g = groups.get(groupId);
		if (g == null) {
			manager.postError(cb, 10010, "group not found");
			return;
		}
		final List<TIMGroupMemberInfo> list = new ArrayList<TIMGroupMemberInfo>();
		for (String m : g.members) {
			list.add(new TIMGroupMemberInfo(m));
		}
		manager.post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess(list);
			}
		});
	}

	/**
	 * Only the owner deletes a group; the members get a group-deleted system message.
	 */
	public void deleteGroup(String groupId, TIMCallBack cb) {
		TIMManager manager = TIMManager.getInstance();
		Group g = groups.get(groupId);
		if (g == null) {
			manager.postError(cb, 10010, "group not found");
			return;
		}
		if (!g.owner.equals(manager.getLoginUser())) {
			manager.postError(cb, 10004, "only the owner may delete the group");
			return;
		}
		groups.remove(groupId);
		final TIMMessage msg = new TIMMessage();
		msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE));
		msg.sender = "@TIM#SYSTEM";
		msg.conversation = manager.getConversation(TIMConversationType.Group, groupId);
		final TIMManager m = manager;
		manager.post(new Runnable() {
			@Override
			public void run() {
				m.deliver(msg);
			}
		});
		postSuccess(cb);
	}

	public void quitGroup(String groupId, TIMCallBack cb) {
		TIMManager manager = TIMManager.getInstance();
		Group g = groups.get(groupId);
		if (g == null) {
			manager.postError(cb, 10010, "group not found");
		} else if (!g.members.remove(manager.getLoginUser())) {
			manager.postError(cb, 10007, "not a member of the group");
		} else {
			postSuccess(cb);
		}
	}

	private void postSuccess(final TIMCallBack cb) {
		TIMManager.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onSuccess();
				}
			}
		});
	}
}

package com.garbenor.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garbenor.stub.xmpp.XmppServer;

/**
 * Stand-in for the company server (stubs/): the paths of chat and address book: the org tree and
 * its search, recent-chat sync, chat history (the IM stand-in's im_history records), messages to
 * support, the notice bulletin, do-not-disturb, and group chats made over HTTP (im_groups records,
 * pushed to the IM stand-in's rosters). Seeded from message.json.
 */
public class MessageArea {

	private static final int PAGE = 20;

	public static void register(StubServer server) {
		server.seed("message.json");
		// one level of the org tree: the departments below it, then its users ("deptid", root if none)
		server.route("/index/org", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String dept = r.get("deptid", s.store().require("companies", me.optString("com_id")).optString("dept_root"));
				JSONArray list = new JSONArray();
				for (JSONObject d : s.store().find("departments", "parent_id", dept)) {
					list.put(new JSONObject().put("uid", d.getString("id")).put("name", d.optString("name"))
							.put("isdept", true).put("num", deptUsers(d.getString("id"), s).size()));
				}
				for (JSONObject u : s.store().find("users", "dept_id", dept)) {
					list.put(orgUser(me, u, s));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/index/orgsearch", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String key = r.get("key", "").toLowerCase();
				JSONArray list = new JSONArray();
				for (JSONObject u : s.store().find("users", "com_id", me.optString("com_id"))) {
					if (key.length() > 0 && u.optString("name").toLowerCase().contains(key)) {
						list.put(orgUser(me, u, s));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		// recent chats: stores the client's changes; the whole list when another client changed it since chat_time
		server.route("/message/sync", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String uid = me.getString("id");
				long now = System.currentTimeMillis();
				long changed = me.optLong("chat_changed");
				JSONObject data = new JSONObject(r.get("data", "{}"));
				JSONArray update = data.optJSONArray("update");
				JSONArray remove = data.optJSONArray("remove");
				for (int i = 0; update != null && i < update.length(); i++) {
					JSONObject c = update.getJSONObject(i);
					c.put("id", uid + "|" + c.getString("uid")).put("owner", uid);
					s.store().put("recent_chats", c);
				}
				for (int i = 0; remove != null && i < remove.length(); i++) {
					s.store().delete("recent_chats", uid + "|" + remove.getJSONObject(i).getString("uid"));
				}
				JSONArray list = new JSONArray();
				if (changed > parseLong(r.get("chat_time", "0"))) {
					for (JSONObject c : s.store().find("recent_chats", "owner", uid)) {
						JSONObject jo = new JSONObject(c.toString());
						jo.remove("id");
						jo.remove("owner");
						list.put(jo);
					}
				}
				if (update != null && update.length() > 0 || remove != null && remove.length() > 0) {
					me.put("chat_changed", now);
				}
				return new JSONObject().put("chat_time", now).put("list", list);
			}
		});
		// the messages of a single chat with "id", or of the group chat "id", oldest first
		server.route("/message/gethistory", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				String id = r.require("id");
				JSONArray list = new JSONArray();
				for (JSONObject h : s.store().list(XmppServer.HISTORY_KIND)) {
					String from = h.optString("from");
					String to = h.optString("to");
					boolean mine = h.optBoolean("group") ? id.equals(to)
							: me.equals(from) && id.equals(to) || id.equals(from) && me.equals(to);
					if (mine) {
						list.put(new JSONObject().put("message", h.optString("message")).put("time", h.optLong("time") * 1000));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		// a message to support (the question feedback chat): kept as a record
		server.route("/QuestionFeedback/Sendmsg", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				JSONObject jo = new JSONObject().put("uid", r.require("user_id")).put("type", r.require("type"))
						.put("content", r.get("content", "")).put("data", r.get("data", ""))
						.put("thumb_pic", r.get("thumb_pic", "")).put("time", System.currentTimeMillis() / 1000);
				return new JSONObject().put("id", s.store().put("feedback_messages", jo));
			}
		});
		server.route("/message/noticelist", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				List<JSONObject> all = s.store().list("notices");
				int from = (int)parseLong(r.get("offset", "0"));
				int end = Math.min(all.size(), from + PAGE);
				JSONArray list = new JSONArray();
				for (int i = from; i < end; i++) {
					JSONObject n = all.get(i);
					list.put(new JSONObject().put("id", n.getString("id")).put("title", n.optString("title"))
							.put("pic", n.optString("pic")).put("abstract", n.optString("abstract")).put("time", n.optLong("time")));
				}
				return new JSONObject().put("list", list).put("offset", String.valueOf(end)).put("hasmore", end < all.size() ? 1 : 0);
			}
		});
		server.route("/message/getnotice", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				JSONObject n = s.store().require("notices", r.require("id"));
				return new JSONObject().put("title", n.optString("title")).put("time", n.optLong("time"))
						.put("content", n.optString("content"));
			}
		});
		// do not disturb: the user's "avoid_disturb" ids (type 1 single, 2 org group, 3 group)
		server.route("/message/avoiddisturblist", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray ids = AccountArea.currentUser(r, s).optJSONArray("avoid_disturb");
				JSONArray list = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					list.put(new JSONObject().put("data_id", ids.getString(i)));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/message/setavoiddisturb", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String id = r.require("data_id");
				r.require("type");
				synchronized (me) {
					Set<String> ids = new LinkedHashSet<String>(strings(me.optJSONArray("avoid_disturb")));
					if ("1".equals(r.require("operation_type"))) {
						ids.add(id);
					} else {
						ids.remove(id);
					}
					me.put("avoid_disturb", new JSONArray(ids));
				}
				return new JSONObject();
			}
		});
		server.route("/message/creategroup", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				List<String> members = chosen(r, s);
				if (members.isEmpty() || members.size() == 1 && members.contains(me)) {
					throw new ServerError(ServerError.BadParam, "choose the members");
				}
				XmppServer im = im(s);
				JSONObject group = im.createGroup(me, "", members);
				im.pushGroup(group, strings(group.getJSONArray("members")), null);
				return new JSONObject().put("group_id", group.getString("id")).put("group_name", group.optString("name"));
			}
		});
		server.route("/message/addgroupmember", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				JSONObject group = s.store().require(XmppServer.GROUP_KIND, r.require("group_id"));
				synchronized (group) {
					List<String> members = strings(group.getJSONArray("members"));
					if (!members.contains(me)) {
						throw new ServerError(ServerError.NoAuth, "not a member of the group");
					}
					for (String m : chosen(r, s)) {
						if (!members.contains(m)) {
							members.add(m);
						}
					}
					group.put("members", new JSONArray(members));
				}
				im(s).pushGroup(group, strings(group.getJSONArray("members")), null);
				return new JSONObject();
			}
		});
	}

	private static XmppServer im(StubServer s) {
		XmppServer im = XmppServer.forStore(s.store());
		if (im == null) {
			throw new ServerError(ServerError.NotFound, "no IM server");
		}
		return im;
	}

	/** The users of uid_str and of the departments of dept_str (with those below them). */
	private static List<String> chosen(Request r, StubServer s) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : r.get("uid_str", "").split(",")) {
			if (id.length() > 0 && s.store().get("users", id) != null) {
				ids.add(id);
			}
		}
		for (String d : r.get("dept_str", "").split(",")) {
			for (JSONObject u : deptUsers(d, s)) {
				ids.add(u.optString("id"));
			}
		}
		return new ArrayList<String>(ids);
	}

	/** The users of the department and of the departments below it. */
	static List<JSONObject> deptUsers(String dept, StubServer s) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		if (dept.length() == 0) {
			return ret;
		}
		ret.addAll(s.store().find("users", "dept_id", dept));
		for (JSONObject d : s.store().find("departments", "parent_id", dept)) {
			ret.addAll(deptUsers(d.optString("id"), s));
		}
		return ret;
	}

	private static JSONObject orgUser(JSONObject me, JSONObject u, StubServer s) throws Exception {
		return AccountArea.userSummary(u, s).put("isdept", false)
				.put("is_mycontact", AccountArea.contains(me.optJSONArray("contacts"), u.getString("id")));
	}

	private static List<String> strings(JSONArray ja) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; ja != null && i < ja.length(); i++) {
			ret.add(ja.optString(i));
		}
		return ret;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

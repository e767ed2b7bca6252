/*
 * Registers handlers for incident, reply, like, collect-record and patrol-task paths, which read
 * and write JSON records through s.store(), and most of which resolve the caller with
 * AccountArea.currentUser. An incident is an "alarms" record with an empty pid; a follow-up is an
 * "alarms" record whose pid names its incident, and saving a follow-up copies its status onto that
 * incident. Handlers answer with view, which builds a fresh copy of the record joined with the
 * writer's name, likes, replies and follow-up counts. The list handler counts other users'
 * incidents newer than the caller's alarm_seen stamp and then renews that stamp; msgList renews
 * msg_seen, which bounds the count of replies and likes that the list handler reports. Task rows
 * join "tasks" with their "task_reports", and the worker's last report in store order sets the
 * check status.
 */
package com.garbenor.stub.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): the patrol module's paths. Incidents (/alarm/index/...:
 * report, modify, follow up, list with filters and nearby search, detail, replies, likes, delete,
 * the type tree and the news of replies and likes), collect records (/mission/collect/add), the
 * patrol task lists and the check of a report on a task (/mission/...), and the status of incidents
 * that WeChat cards show (/extra/alarm/status). Records "alarms", "alarm_comms", "alarm_likes", "collects"; the
 * levels, types and statuses of incidents and the patrol users are seeded from xunfang.json; tasks and
 * their reports are TaskArea's "tasks" and "task_reports".
 */
public class XunFangArea {

	/** The radius of the nearby search, in km. */
	static final double NEARBY_KM = 5;

	public static void register(StubServer server) {
		server.seed("xunfang.json");
		server.route("/alarm/index/list", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				int fresh = 0;
				for (JSONObject a : alarms(s)) {
					if (match(r, a, s)) {
						rows.add(view(a, me, s));
					}
					fresh += a.getLong("time") > me.optLong("alarm_seen") && !a.getString("uid").equals(me.getString("id")) ? 1 : 0;
				}
				JSONObject jo = WorkReportArea.page(r, rows, s, false).put("new_alarm_num", fresh).put("new_comm_num", news(s, me, me.optLong("msg_seen")).size());
				me.put("alarm_seen", WorkReportArea.now());
				return jo;
			}
		});
		server.route("/alarm/index/getConfig", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray types = new JSONArray();
				for (JSONObject t : s.store().find("alarm_types", "parent_id", "")) {
					JSONArray sub = new JSONArray();
					for (JSONObject c : s.store().find("alarm_types", "parent_id", t.getString("id"))) {
						sub.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
					}
					types.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")).put("sub_list", sub));
				}
				return new JSONObject().put("level_list", choices(s, "alarm_levels")).put("type_list", types)
						.put("status_list", choices(s, "alarm_statuses"));
			}
		});
		server.route("/alarm/index/getNewNum", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				int near = 0;
				int loss = 0;
				for (JSONObject a : alarms(s)) {
					if (match(r, a, s)) {
						near++;
						loss += a.optInt("status") == 2 ? 1 : 0;
					}
				}
				return new JSONObject().put("distance", (int)(NEARBY_KM * 1000)).put("nearby_num", near).put("loss_num", loss);
			}
		});
		server.route("/alarm/index/alt", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String id = r.get("alarm_id", "");
				JSONObject a = id.length() > 0 ? own(s, me, id) : new JSONObject().put("uid", me.getString("id"))
						.put("pid", r.get("pid", ""));
				JSONObject parent = a.optString("pid").length() > 0 ? s.store().require("alarms", a.getString("pid")) : null;
				a.put("content", r.get("content", "")).put("location", r.get("location", ""))
						.put("lat", Double.parseDouble(r.get("lat", "0"))).put("lng", Double.parseDouble(r.get("lng", "0")))
						.put("pics", r.get("pics", "").startsWith("[") ? new JSONArray(r.get("pics")) : WorkReportArea.split(r.get("pics", "")))
						.put("status", Integer.parseInt(r.get("status", "2"))).put("time", Long.parseLong(r.get("time", "" + WorkReportArea.now())))
						.put("join_uid", WorkReportArea.split(r.get("join_uid_str", ""))).put("related_event", r.get("related_event", ""));
				a.put("voice", r.get("voice", "").startsWith("{") ? new JSONObject(r.get("voice")) : null);
				for (String k : new String[] {"level", "type"}) {
					JSONObject c = s.store().get("alarm_" + k + "s", r.get(k + "_id"));
					a.put(k + "_id", r.get(k + "_id", "")).put(k + "_name", r.get(k + "_name", c == null ? "" : c.getString("name")));
				}
				if (a.getString("content").length() == 0 && a.getJSONArray("pics").length() == 0 && a.isNull("voice")) {
					throw new ServerError(ServerError.BadParam, "the incident is empty");
				}
				s.store().put("alarms", a);
				a.put("code", "JQ" + a.getString("id"));
				if (parent != null) {
					parent.put("status", a.getInt("status"));
				}
				return view(a, me, s);
			}
		});
		server.route("/alarm/index/info", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return view(s.store().require("alarms", r.require("alarm_id")), AccountArea.currentUser(r, s), s);
			}
		});
		server.route("/alarm/index/followList", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject f : s.store().find("alarms", "pid", r.require("alarm_id"))) {
					rows.add(0, view(f, me, s));
				}
				return WorkReportArea.page(r, rows, s, false);
			}
		});
		server.route("/alarm/index/commList", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				return new JSONObject().put("list", comments(s, r.require("alarm_id"))).put("hasmore", 0);
			}
		});
		server.route("/alarm/index/likelist", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				return new JSONObject().put("list", likes(s, s.store().require("alarms", r.require("alarm_id")))).put("hasmore", 0);
			}
		});
		server.route("/alarm/index/addComm", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject a = s.store().require("alarms", r.require("alarm_id"));
				JSONObject c = new JSONObject().put("alarm_id", a.getString("id")).put("uid", me.getString("id"))
						.put("content", r.get("content", "")).put("time", WorkReportArea.now()).put("reply_user_id", r.get("reply_user_id", ""));
				if (r.get("voice", "").startsWith("{")) {
					c.put("voice", new JSONObject(r.get("voice")));
				}
				if (c.getString("content").length() == 0 && !c.has("voice")) {
					throw new ServerError(ServerError.BadParam, "the reply is empty");
				}
				return comment(s, s.store().get("alarm_comms", s.store().put("alarm_comms", c)));
			}
		});
		server.route("/alarm/index/delComm", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject c = s.store().require("alarm_comms", r.require("comm_id"));
				if (!c.getString("uid").equals(me.getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "only its writer may delete a reply");
				}
				s.store().delete("alarm_comms", c.getString("id"));
				return new JSONObject();
			}
		});
		server.route("/alarm/index/like", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				String id = s.store().require("alarms", r.require("alarm_id")).getString("id");
				JSONObject mine = liked(s, id, me);
				boolean like = mine == null;
				if (like) {
					s.store().put("alarm_likes", new JSONObject().put("alarm_id", id).put("uid", me).put("time", WorkReportArea.now()).put("type", 4));
				} else {
					s.store().delete("alarm_likes", mine.getString("id"));
				}
				int likes = s.store().find("alarm_likes", "alarm_id", id).size();
				return new JSONObject().put("is_like", like).put("like_num", likes);
			}
		});
		server.route("/alarm/index/del", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject a = own(s, AccountArea.currentUser(r, s), r.require("alarm_id"));
				s.store().delete("alarms", a.getString("id"));
				return new JSONObject();
			}
		});
		server.route("/alarm/index/typeList", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject t : s.store().find("alarm_types", "parent_id", r.get("type_id", ""))) {
					list.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
							.put("have_child", !s.store().find("alarm_types", "parent_id", t.getString("id")).isEmpty()).put("is_choose", true));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/alarm/index/msgList", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				me.put("msg_seen", WorkReportArea.now());
				return WorkReportArea.page(r, news(s, me, 0), s, false);
			}
		});
		server.route("/mission/collect/add", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject c = new JSONObject(r.copyParams()).put("uid", me.getString("id")).put("up_time", WorkReportArea.now()).put("status", 1);
				if (r.get("content", "").length() == 0 && r.get("pics", "").length() == 0) {
					throw new ServerError(ServerError.BadParam, "the record is empty");
				}
				s.store().put("collects", c);
				return c;
			}
		});
		// type 1: tasks given to me that I have not reported on; 2: reports on my tasks waiting for my check
		server.route("/mission/index/unlist", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				boolean check = "2".equals(r.get("type"));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject t : s.store().list("tasks")) {
					for (JSONObject tr : s.store().find("task_reports", "task_id", t.getString("id"))) {
						if (check && t.getString("uid").equals(me) && tr.optInt("status", 1) == 1) {
							rows.add(0, task(s, t, tr.getString("uid"), 2));
						}
					}
					if (!check && AccountArea.contains(t.getJSONArray("workers"), me) && reported(s, t, me) == null) {
						rows.add(0, task(s, t, me, 1));
					}
				}
				return WorkReportArea.page(r, rows, s, false);
			}
		});
		server.route("/mission/report/check", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject tr = s.store().require("task_reports", r.require("id"));
				if (!s.store().require("tasks", tr.getString("task_id")).getString("uid").equals(me.getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "only the task's creator may check a report");
				}
				int status = Integer.parseInt(r.require("status"));
				if (status != 2 && status != 3) {
					throw new ServerError(ServerError.BadParam, "status is 2 or 3");
				}
				tr.put("status", status).put("remark", r.get("remark", "")).put("check_time", WorkReportArea.now()).put("check_uid", me.getString("id"));
				return new JSONObject();
			}
		});
		server.route("/extra/alarm/status", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray list = new JSONArray();
				for (String id : r.require("ids").split(",")) {
					JSONObject a = s.store().get("alarms", id.trim());
					// in the card's scheme: 1 waits to be checked (an open incident, 2), 2 checked (resolved, 1)
					list.put(new JSONObject().put("id", id.trim()).put("status", a == null ? 0 : a.optInt("status") == 1 ? 2 : 1));
				}
				return new JSONObject().put("list", list);
			}
		});
	}

	/** The incidents (not follow-ups), newest first. */
	private static List<JSONObject> alarms(StubServer s) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject a : s.store().find("alarms", "pid", "")) {
			ret.add(0, a);
		}
		return ret;
	}

	/** Whether an incident passes the list's filters and, when asked, lies near the given place. */
	private static boolean match(Request r, JSONObject a, StubServer s) throws Exception {
		if ("1".equals(r.get("is_nearby"))) {
			double lat = Double.parseDouble(r.require("lat"));
			double lng = Double.parseDouble(r.require("lng"));
			double dy = (a.optDouble("lat") - lat) * 111.2;
			double dx = (a.optDouble("lng") - lng) * 111.2 * Math.cos(Math.toRadians(lat));
			if (Math.sqrt(dx * dx + dy * dy) > NEARBY_KM) {
				return false;
			}
		}
		String uids = r.get("uid_ids", "1".equals(r.get("view_type")) ? r.user() : "");
		long t = a.getLong("time");
		return (uids.length() == 0 || AccountArea.contains(WorkReportArea.split(uids), a.getString("uid")))
				&& in(r.get("type"), a.optString("type_id")) && in(r.get("level"), a.optString("level_id"))
				&& in(r.get("status"), a.optString("status")) && t >= Long.parseLong(r.get("time_start", "0"))
				&& t <= Long.parseLong(r.get("time_end", "" + Long.MAX_VALUE))
				&& (r.get("is_have_follow", "").length() == 0 || "1".equals(r.get("is_have_follow")) == !s.store().find("alarms", "pid", a.getString("id")).isEmpty());
	}

	private static boolean in(String want, String value) throws Exception {
		return want == null || want.length() == 0 || AccountArea.contains(WorkReportArea.split(want), value);
	}

	private static JSONObject own(StubServer s, JSONObject me, String id) {
		JSONObject a = s.store().require("alarms", id);
		if (!a.optString("uid").equals(me.optString("id"))) {
			throw new ServerError(ServerError.NoAuth, "only its reporter may change an incident");
		}
		return a;
	}

	/** An incident as the app reads it, for the viewer. */
	private static JSONObject view(JSONObject a, JSONObject me, StubServer s) throws Exception {
		JSONObject u = s.store().require("users", a.getString("uid"));
		String uid = me.getString("id");
		JSONArray join = new JSONArray();
		JSONArray ids = a.getJSONArray("join_uid");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject j = s.store().get("users", ids.getString(i));
			join.put(new JSONObject().put("id", ids.getString(i)).put("name", j == null ? "" : j.optString("name")));
		}
		int follows = s.store().find("alarms", "pid", a.getString("id")).size();
		// a follow-up's own number among its incident's follow-ups; 0 for an incident
		List<JSONObject> siblings = s.store().find("alarms", "pid", a.optString("pid"));
		int number = a.optString("pid").length() == 0 ? 0 : siblings.indexOf(a) + 1;
		JSONArray comms = comments(s, a.getString("id"));
		JSONObject role = s.store().get("roles", me.optString("role_id"));
		JSONObject jo = new JSONObject(a.toString()).put("alarm_id", a.getString("id")).put("name", u.optString("name"))
				.put("avatar", u.optString("avatar")).put("phone", u.optString("phone")).put("follow_num", follows)
				.put("follow_times", number).put("like_num", s.store().find("alarm_likes", "alarm_id", a.getString("id")).size())
				.put("is_like", liked(s, a.getString("id"), uid) != null).put("like_list", likes(s, a))
				.put("comm_num", comms.length()).put("comm_list", comms).put("is_can_del", a.getString("uid").equals(uid))
				.put("is_can_add_task", role != null && role.optBoolean("is_manage")).put("join_user", join)
				.put("view_location", true).put("is_del", false).put("is_important", false);
		return jo;
	}

	private static JSONArray likes(StubServer s, JSONObject a) throws Exception {
		JSONArray ret = new JSONArray();
		for (JSONObject l : s.store().find("alarm_likes", "alarm_id", a.getString("id"))) {
			ret.put(AccountArea.userSummary(s.store().require("users", l.getString("uid")), s).put("time", l.getLong("time")));
		}
		return ret;
	}

	private static JSONObject liked(StubServer s, String alarmId, String uid) {
		for (JSONObject l : s.store().find("alarm_likes", "alarm_id", alarmId)) {
			if (l.optString("uid").equals(uid)) {
				return l;
			}
		}
		return null;
	}

	private static JSONArray comments(StubServer s, String alarmId) throws Exception {
		JSONArray ret = new JSONArray();
		for (JSONObject c : s.store().find("alarm_comms", "alarm_id", alarmId)) {
			ret.put(comment(s, c));
		}
		return ret;
	}

	private static JSONObject comment(StubServer s, JSONObject c) throws Exception {
		JSONObject u = s.store().require("users", c.getString("uid"));
		JSONObject to = s.store().get("users", c.optString("reply_user_id"));
		return new JSONObject(c.toString()).put("comm_id", c.getString("id")).put("name", u.optString("name"))
				.put("avatar", u.optString("avatar")).put("reply_user_name", to == null ? "" : to.optString("name"));
	}

	/** Replies (type 1) and likes (type 4) of others on my incidents since the time, newest first. */
	private static List<JSONObject> news(StubServer s, JSONObject me, long since) throws Exception {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject a : s.store().find("alarms", "uid", me.getString("id"))) {
			String pic = a.getJSONArray("pics").length() > 0 ? a.getJSONArray("pics").getString(0) : "";
			List<JSONObject> acts = s.store().find("alarm_comms", "alarm_id", a.getString("id"));
			acts.addAll(s.store().find("alarm_likes", "alarm_id", a.getString("id")));
			for (JSONObject c : acts) {
				if (!c.getString("uid").equals(me.getString("id")) && c.getLong("time") >= since) {
					JSONObject u = s.store().require("users", c.getString("uid"));
					ret.add(new JSONObject(c.toString()).put("alarm_id", a.getString("id")).put("name", u.optString("name"))
							.put("avatar", u.optString("avatar")).put("pic", pic).put("type", c.optInt("type", 1)));
				}
			}
		}
		return ret;
	}

	private static JSONArray choices(StubServer s, String kind) throws Exception {
		JSONArray ret = new JSONArray();
		for (JSONObject c : s.store().list(kind)) {
			ret.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("is_choose", false));
		}
		return ret;
	}

	private static JSONObject reported(StubServer s, JSONObject t, String uid) {
		JSONObject last = null;
		for (JSONObject tr : s.store().find("task_reports", "task_id", t.optString("id"))) {
			if (tr.optString("uid").equals(uid)) {
				last = tr;
			}
		}
		return last;
	}

	/** A row of the patrol task lists: the task as the worker handles it. */
	private static JSONObject task(StubServer s, JSONObject t, String worker, int status) throws Exception {
		JSONArray pics = t.getJSONArray("pics");
		JSONObject tr = reported(s, t, worker);
		JSONObject jo = new JSONObject().put("id", t.getString("id")).put("location", t.optString("location")).put("type_name", "")
				.put("create_user", user(s, t.getString("uid"))).put("deal_user", user(s, worker)).put("status", status)
				.put("create_time", t.optLong("create_time")).put("pic", pics.length() > 0 ? pics.getString(0) : "")
				.put("pic_num", pics.length()).put("content", t.optString("content")).put("check_status", tr == null ? 0 : tr.optInt("status", 1));
		if (t.has("voice")) {
			jo.put("voice", t.getJSONObject("voice"));
		}
		return jo;
	}

	private static JSONObject user(StubServer s, String uid) throws Exception {
		return new JSONObject().put("uid", uid).put("name", s.store().require("users", uid).optString("name"));
	}
}

package com.garbenor.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garbenor.stub.xmpp.XmppServer;

/**
 * Stand-in for the company server (stubs/): the /hold/task/ paths of the task function: create or
 * edit a task for workers (a new task's card goes to each worker in chat), list, detail (a worker's first look on the detail screen
 * marks it seen), remind, delete, the workers' reports on it and the comments on those reports
 * (a "task_summa_comm" notice goes to the report's writer and the task's creator), the to-handle counts of
 * /mission/index/num and the detail the task list's rows open (/mission/index/detail; a worker's look marks it seen too). Records "tasks", "task_reports", "task_comments", "task_notices".
 */
public class TaskArea {

	public static void register(StubServer server) {
		server.route("/hold/task/add", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject task = r.get("id", "").length() > 0 ? own(s, me, r.get("id")) : new JSONObject()
						.put("uid", me.getString("id")).put("create_time", WorkReportArea.now()).put("viewed", new JSONArray());
				JSONArray workers = WorkReportArea.split(r.get("uid", ""));
				if (workers.length() == 0) {
					throw new ServerError(ServerError.BadParam, "choose the workers");
				}
				for (int i = 0; i < workers.length(); i++) {
					s.store().require("users", workers.getString(i));
				}
				media(r, task.put("workers", workers).put("end_time", Long.parseLong(r.get("end_time", "0"))));
				if (task.optString("content").length() == 0 && task.getJSONArray("pics").length() == 0) {
					throw new ServerError(ServerError.BadParam, "the task is empty");
				}
				boolean created = !task.has("id");
				s.store().put("tasks", task);
				XmppServer im = XmppServer.forStore(s.store());
				for (int i = 0; created && im != null && i < workers.length(); i++) {
					Map<String, String> a = new LinkedHashMap<String, String>();
					a.put("id", task.getString("id"));
					a.put("status", "" + state(s, task, workers.getString(i)));
					// the card's second line, as the app writes it from the task's detail
					a.put("applyinfo", task.getLong("end_time") > 0 ? new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(task.getLong("end_time") * 1000)) + " 前完成" : "");
					im.sendChat(me.getString("id"), workers.getString(i), "tasklink", task.optString("content"), a);
				}
				return detail(task, me, s);
			}
		});
		server.route("/hold/task/list", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String uid = me.getString("id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				List<JSONObject> tasks = s.store().list("tasks");
				for (int i = tasks.size() - 1; i >= 0; i--) {
					JSONObject t = tasks.get(i);
					boolean mine = t.getString("uid").equals(uid) || AccountArea.contains(t.getJSONArray("workers"), uid);
					boolean sub = "1".equals(r.get("view_sub_lead")) && uid.equals(leaderOf(s, t.getString("uid")));
					String viewType = r.get("view_type", "");
					if (("3".equals(viewType) ? mine : "2".equals(viewType) ? sub : mine || sub) && match(r.get("create_uid"), t.getString("uid")) && matchAny(r.get("deal_uid"), t.getJSONArray("workers"))) {
						rows.add(row(t, uid, s));
					}
				}
				return WorkReportArea.page(r, rows, s, false);
			}
		});
		server.route("/hold/task/det", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject t = s.store().require("tasks", r.require("id"));
				if ("1".equals(r.get("is_view")) && AccountArea.contains(t.getJSONArray("workers"), me.getString("id"))
						&& !AccountArea.contains(t.getJSONArray("viewed"), me.getString("id"))) {
					t.getJSONArray("viewed").put(me.getString("id"));
				}
				// the chat's task card reads the detail without is_view, in the list's scheme (4: sent back)
				return r.get("is_view") == null ? detail(t, me, s).put("status", state(s, t, me.getString("id"))) : detail(t, me, s);
			}
		});
		server.route("/hold/task/finishlist", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject tr : s.store().find("task_reports", "task_id", s.store().require("tasks", r.require("task_id")).getString("id"))) {
					rows.add(0, report(tr, s));
				}
				return WorkReportArea.page(r, rows, s, false);
			}
		});
		server.route("/hold/task/notice", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject t = s.store().require("tasks", r.require("task_id"));
				if (!AccountArea.contains(t.getJSONArray("workers"), r.require("uid"))) {
					throw new ServerError(ServerError.BadParam, "not a worker of the task");
				}
				s.store().put("task_notices", new JSONObject().put("task_id", t.getString("id")).put("uid", r.get("uid"))
						.put("from", me.getString("id")).put("time", WorkReportArea.now()));
				return new JSONObject();
			}
		});
		server.route("/hold/task/del", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject t = own(s, AccountArea.currentUser(r, s), r.require("id"));
				s.store().delete("tasks", t.getString("id"));
				for (JSONObject tr : s.store().find("task_reports", "task_id", t.getString("id"))) {
					s.store().delete("task_reports", tr.getString("id"));
				}
				return new JSONObject();
			}
		});
		server.route("/hold/task/addsummarize", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject t = s.store().require("tasks", r.require("task_id"));
				if (!AccountArea.contains(t.getJSONArray("workers"), me.getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "only a worker of the task may report on it");
				}
				JSONObject tr = r.get("id", "").length() > 0 ? s.store().require("task_reports", r.get("id"))
						: new JSONObject().put("task_id", t.getString("id")).put("uid", me.getString("id"));
				if (!tr.getString("uid").equals(me.getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "only its writer may change a report");
				}
				media(r, tr.put("time", WorkReportArea.now()));
				if (tr.optString("content").length() == 0 && tr.getJSONArray("pics").length() == 0) {
					throw new ServerError(ServerError.BadParam, "the report is empty");
				}
				s.store().put("task_reports", tr);
				return report(tr, s);
			}
		});
		server.route("/hold/task/addsummacomm", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject tr = s.store().require("task_reports", r.get("summa_id", r.get("id")));
				JSONObject c = new JSONObject().put("reports_id", tr.getString("id")).put("task_id", tr.getString("task_id"))
						.put("uid", me.getString("id")).put("content", r.get("content", "")).put("comm_id", r.get("comm_id", "-1"))
						.put("time", WorkReportArea.now()).put("del_uniqid", UUID.randomUUID().toString());
				if (r.get("voice", "").length() > 0) {
					c.put("voice", new JSONObject(r.get("voice")));
				}
				if (c.getString("content").length() == 0 && !c.has("voice")) {
					throw new ServerError(ServerError.BadParam, "empty comment");
				}
				s.store().put("task_comments", c);
				XmppServer im = XmppServer.forStore(s.store());
				String creator = s.store().require("tasks", tr.getString("task_id")).getString("uid");
				for (String to : new java.util.LinkedHashSet<String>(java.util.Arrays.asList(tr.getString("uid"), creator))) {
					if (im != null && !to.equals(me.getString("id"))) {
						im.sendNotice(me.getString("id"), to, "task_summa_comm", null, c.getString("content"), null);
					}
				}
				return comment(c, s);
			}
		});
		server.route("/hold/task/commlist", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : s.store().find("task_comments", "reports_id", r.get("summa_id", r.require("id")))) {
					rows.add(comment(c, s));
				}
				return WorkReportArea.page(r, rows, s, false);
			}
		});
		server.route("/hold/task/delsummacomm", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject c = s.store().require("task_comments", r.get("comm_id", r.get("id")));
				if (!c.getString("uid").equals(me.getString("id")) || !c.getString("del_uniqid").equals(r.get("del_uniqid", c.getString("del_uniqid")))) {
					throw new ServerError(ServerError.NoAuth, "only its writer may delete a comment");
				}
				s.store().delete("task_comments", c.getString("id"));
				return new JSONObject();
			}
		});
		// the comments others wrote on my reports or on the reports of my tasks, newest first
		server.route("/hold/task/newreply", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : s.store().list("task_comments")) {
					JSONObject tr = s.store().get("task_reports", c.optString("reports_id"));
					JSONObject t = s.store().get("tasks", c.optString("task_id"));
					if (tr != null && t != null && !c.optString("uid").equals(me) && (tr.optString("uid").equals(me) || t.optString("uid").equals(me))) {
						rows.add(0, comment(c, s));
					}
				}
				return WorkReportArea.page(r, rows, s, false);
			}
		});
		// the task list's rows open the detail tabs, which read a task in this form
		server.route("/mission/index/detail", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				JSONObject t = s.store().require("tasks", r.require("id"));
				if (AccountArea.contains(t.getJSONArray("workers"), me) && !AccountArea.contains(t.getJSONArray("viewed"), me)) {
					t.getJSONArray("viewed").put(me); // a worker's look counts as seen
				}
				JSONObject row = row(t, me, s);
				JSONObject tr = reportOf(s, t, AccountArea.contains(t.getJSONArray("workers"), me) ? me : null);
				// its status: 1 to handle (seen or not), 2 to check, 3 done
				JSONObject jo = new JSONObject(row.toString()).put("status", Math.max(1, row.getInt("status"))).put("pic", t.getJSONArray("pics")).put("lat", t.optDouble("lat"))
						.put("lng", t.optDouble("lng")).put("progress", progress(s, t)).put("phone", s.store().require("users", t.getString("uid")).optString("phone")).put("code", t.getString("id"));
				if (tr != null) {
					jo.put("reportinfo", new JSONObject().put("id", tr.getString("id")).put("report_user", user(s, tr.getString("uid")))
							.put("times", times(s, t, tr.getString("uid"))).put("status", tr.optInt("status", 1)).put("remark", tr.optString("remark")).put("check_user", user(s, t.getString("uid")))
							.put("content", tr.optString("content")).put("pic", tr.getJSONArray("pics"))
							.put("location", tr.optString("location")).put("create_time", tr.optLong("time")).put("voice", tr.opt("voice"))
							.put("lat", tr.optDouble("lat", 0)).put("lng", tr.optDouble("lng", 0)).put("check_time", tr.optLong("check_time")));
				}
				return jo;
			}
		});
		server.route("/mission/index/num", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				int process = 0;
				int check = 0;
				for (JSONObject t : s.store().list("tasks")) {
					process += AccountArea.contains(t.getJSONArray("workers"), me) && reportOf(s, t, me) == null ? 1 : 0;
					check += t.getString("uid").equals(me) ? s.store().find("task_reports", "task_id", t.getString("id")).size() : 0;
				}
				return new JSONObject().put("process_num", process).put("check_num", check);
			}
		});
	}

	private static JSONObject own(StubServer s, JSONObject me, String id) {
		JSONObject t = s.store().require("tasks", id);
		if (!t.optString("uid").equals(me.optString("id"))) {
			throw new ServerError(ServerError.NoAuth, "only the task's creator may change it");
		}
		return t;
	}

	/** Stores the content, voice, photos and location a task or report sends. */
	private static void media(Request r, JSONObject jo) throws Exception {
		jo.put("content", r.get("content", jo.optString("content"))).put("location", r.get("location", jo.optString("location")))
				.put("lat", Double.parseDouble(r.get("lat", "" + jo.optDouble("lat", 0)))).put("lng", Double.parseDouble(r.get("lng", "" + jo.optDouble("lng", 0))));
		String pics = r.get("pics");
		jo.put("pics", pics == null ? jo.optJSONArray("pics") != null ? jo.getJSONArray("pics") : new JSONArray()
				: pics.startsWith("[") ? new JSONArray(pics) : WorkReportArea.split(pics));
		// the app sends no voice when the form has none: an edit without a clip leaves none
		jo.put("voice", r.get("voice", "").startsWith("{") ? new JSONObject(r.get("voice")) : null);
	}

	private static String leaderOf(StubServer s, String uid) {
		JSONObject u = s.store().get("users", uid);
		return u == null ? "" : u.optString("leader_id");
	}

	private static boolean match(String want, String value) {
		return want == null || want.length() == 0 || want.equals(value);
	}

	private static boolean matchAny(String want, JSONArray values) {
		return want == null || want.length() == 0 || AccountArea.contains(values, want);
	}

	/** The latest report of the worker uid on the task (of any worker when uid is null). */
	private static JSONObject reportOf(StubServer s, JSONObject t, String uid) {
		JSONObject last = null;
		for (JSONObject tr : s.store().find("task_reports", "task_id", t.optString("id"))) {
			if (uid == null || tr.optString("uid").equals(uid)) {
				last = tr;
			}
		}
		return last;
	}

	private static int times(StubServer s, JSONObject t, String uid) {
		int n = 0;
		for (JSONObject tr : s.store().find("task_reports", "task_id", t.optString("id"))) {
			n += tr.optString("uid").equals(uid) ? 1 : 0;
		}
		return n;
	}

	/**
	 * State for the viewer: 0 not seen, 1 to handle, 2 to check (the latest report waits), 3 done (approved),
	 * 4 sent back. The creator sees 2 while a report waits, 3 when every worker is done, else 1.
	 */
	private static int state(StubServer s, JSONObject t, String uid) throws Exception {
		JSONArray workers = t.getJSONArray("workers");
		if (AccountArea.contains(workers, uid)) {
			JSONObject tr = reportOf(s, t, uid);
			int check = tr == null ? 0 : tr.optInt("status", 1);
			return check > 0 ? new int[] {0, 2, 3, 4}[check] : AccountArea.contains(t.getJSONArray("viewed"), uid) ? 1 : 0;
		}
		int min = 3;
		for (int i = 0; i < workers.length(); i++) {
			int st = state(s, t, workers.getString(i));
			if (st == 2) {
				return 2;
			}
			min = Math.min(min, st);
		}
		return min == 3 ? 3 : 1;
	}

	/** The detail's progress, oldest first: the task given, then each report and its check. */
	private static JSONArray progress(StubServer s, JSONObject t) throws Exception {
		String creator = user(s, t.getString("uid")).getString("name");
		JSONArray steps = new JSONArray().put(new JSONObject().put("info", creator + " gave the task").put("time", t.optLong("create_time")));
		for (JSONObject tr : s.store().find("task_reports", "task_id", t.getString("id"))) {
			steps.put(new JSONObject().put("info", user(s, tr.getString("uid")).getString("name") + " reported").put("time", tr.optLong("time")));
			if (tr.optInt("status", 1) > 1) {
				steps.put(new JSONObject().put("info", creator + (tr.getInt("status") == 2 ? " approved the report" : " sent the report back"))
						.put("time", tr.optLong("check_time")));
			}
		}
		return steps;
	}

	private static JSONObject user(StubServer s, String uid) throws Exception {
		JSONObject u = s.store().require("users", uid);
		return new JSONObject().put("uid", uid).put("name", u.optString("name")).put("avatar", u.optString("avatar"));
	}

	private static JSONObject row(JSONObject t, String me, StubServer s) throws Exception {
		JSONArray workers = t.getJSONArray("workers");
		boolean worker = AccountArea.contains(workers, me);
		JSONObject deal = user(s, worker ? me : workers.getString(0));
		for (int i = 1; !worker && i < workers.length(); i++) {
			deal.put("name", deal.getString("name") + "、" + user(s, workers.getString(i)).getString("name"));
		}
		JSONObject tr = reportOf(s, t, worker ? me : null);
		JSONArray pics = t.getJSONArray("pics");
		// the rows' scheme: a report sent back is to handle again, with check_status 3
		JSONObject jo = new JSONObject().put("id", t.getString("id")).put("content", t.optString("content"))
				.put("create_time", t.optLong("create_time")).put("create_user", user(s, t.getString("uid")))
				.put("deal_user", deal).put("status", new int[] {0, 1, 2, 3, 1}[state(s, t, me)]).put("check_status", tr == null ? 0 : tr.optInt("status", 1))
				.put("pic", pics.length() > 0 ? pics.getString(0) : "").put("pics", pics).put("pic_num", pics.length())
				.put("type_name", t.optString("type_name")).put("end_time", t.optLong("end_time")).put("location", t.optString("location"));
		if (t.has("voice")) {
			jo.put("voice", t.getJSONObject("voice"));
		}
		return jo;
	}

	/** The detail; its status counts from 1: 1 not seen, 2 to do, 3 done. */
	private static JSONObject detail(JSONObject t, JSONObject me, StubServer s) throws Exception {
		String uid = me.getString("id");
		JSONObject creator = s.store().require("users", t.getString("uid"));
		JSONArray workers = t.getJSONArray("workers");
		JSONArray users = new JSONArray();
		JSONArray will = new JSONArray();
		JSONArray noView = new JSONArray();
		int finished = 0;
		for (int i = 0; i < workers.length(); i++) {
			String w = workers.getString(i);
			users.put(user(s, w));
			int st = state(s, t, w);
			if (st == 2 || st == 3) {
				finished++;
			} else if (st > 0) {
				will.put(user(s, w));
			} else {
				noView.put(user(s, w));
			}
		}
		boolean includeMe = AccountArea.contains(workers, uid);
		JSONObject jo = new JSONObject().put("id", t.getString("id")).put("uid", creator.getString("id"))
				.put("uname", creator.optString("name")).put("avatar", creator.optString("avatar")).put("phone", creator.optString("phone"))
				.put("content", t.optString("content")).put("create_time", t.optLong("create_time")).put("type", includeMe ? 1 : 0)
				.put("status", new int[] {1, 2, 3, 3, 2}[state(s, t, uid)]).put("editmode", t.getString("uid").equals(uid) ? 1 : 0).put("person_num", workers.length()).put("finish_num", finished)
				.put("will_num", will.length()).put("no_view_num", noView.length()).put("include_me", includeMe ? 1 : 0)
				.put("is_receive", includeMe ? 1 : 0).put("flag_title", "").put("end_time", t.optLong("end_time"))
				.put("pics", t.getJSONArray("pics")).put("task_user", users).put("will", will).put("no_view", noView)
				.put("is_del", t.getString("uid").equals(uid)).put("location", t.optString("location"));
		if (t.has("voice")) {
			jo.put("voice", t.getJSONObject("voice"));
		}
		return jo;
	}

	private static JSONObject report(JSONObject tr, StubServer s) throws Exception {
		JSONObject u = s.store().require("users", tr.getString("uid"));
		JSONObject jo = new JSONObject(tr.toString()).put("uname", u.optString("name")).put("avatar", u.optString("avatar"))
				.put("summarize", tr.optString("content")).put("comm_num", s.store().find("task_comments", "reports_id", tr.getString("id")).size());
		return jo;
	}

	private static JSONObject comment(JSONObject c, StubServer s) throws Exception {
		JSONObject u = s.store().require("users", c.getString("uid"));
		return new JSONObject(c.toString()).put("uname", u.optString("name")).put("avatar", u.optString("avatar"));
	}
}

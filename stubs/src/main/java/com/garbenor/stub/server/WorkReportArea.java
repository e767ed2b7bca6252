/*
 * Registers request handlers on the given server for daily, weekly and monthly work reports (types
 * 1 to 3) and keeps reports, comments, notices and collection settings as records in the server's
 * store. Each handler first resolves the current user through AccountArea, then reads or writes
 * the store. When the store has an XmppServer, chat messages and notices go through it. Periods
 * come from period() and range(), which use a Monday-first calendar in the default locale. find()
 * looks up a user's report for one type and period, scope() decides which users a leader's lists
 * and statistics cover, and row(), comment() and page() turn records into replies of 20 rows per
 * page.
 */
package com.garbenor.stub.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garbenor.stub.xmpp.XmppServer;

/**
 * Stand-in for the company server (stubs/): the /workreport/ paths of the daily (type 1), weekly
 * (2) and monthly (3) reports: write, data panel, lists, comments, reminders, coverage, the
 * people a leader collects from, and statistics; a reminder's card goes to the reminded user in chat, the notice of a
 * new report to the writer's leader and of a comment to the report's writer. A report's period is the day's start in
 * seconds, "yyyyww" or "yyyyMM"; the forms' system fields are seeded from workreport.json; records "work_reports", "workreport_comments",
 * "workreport_notices", "workreport_sets".
 */
public class WorkReportArea {

	private static final String[] KINDS = {"daily", "weekly", "monthly"};
	/** Per type: the period key, the next period key, the summary, the plan. */
	private static final String[][] KEYS = {{"today_date", "tomorrow_date", "today_summary", "tomorrow_content", "today_plan"},
			{"week", "next_week", "week_summary", "next_content", "week_plan"},
			{"month", "next_month", "month_summary", "next_content", "month_plan"}};
	private static final int PAGE = 20;

	public static void register(StubServer server) {
		server.seed("workreport.json");
		for (int i = 0; i < 3; i++) {
			final int t = i + 1;
			server.route("/workreport/add" + KINDS[i], new Handler() {
				public JSONObject handle(Request r, StubServer s) throws Exception {
					return add(r, s, t);
				}
			});
			server.route("/workreport/" + KINDS[i] + "data", new Handler() {
				public JSONObject handle(Request r, StubServer s) throws Exception {
					return data(r, s, t);
				}
			});
			server.route("/workreport/" + KINDS[i] + "list", new Handler() {
				public JSONObject handle(Request r, StubServer s) throws Exception {
					return list(r, s, t);
				}
			});
		}
		server.route("/workreport/addcomm", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject report = s.store().require("work_reports", r.require("id"));
				JSONObject c = new JSONObject().put("reports_id", report.getString("id")).put("uid", me.getString("id"))
						.put("content", r.get("content", "")).put("comm_id", r.get("comm_id", "")).put("time", now());
				if (r.get("voice", "").length() > 0) {
					c.put("voice", new JSONObject(r.get("voice")));
				}
				if (c.getString("content").length() == 0 && !c.has("voice")) {
					throw new ServerError(ServerError.BadParam, "empty comment");
				}
				s.store().put("workreport_comments", c);
				if (!report.getString("uid").equals(me.getString("id"))) {
					notice(s, me.getString("id"), report.getString("uid"), KINDS[report.getInt("type") - 1] + "_comm");
				}
				return comment(c, s);
			}
		});
		server.route("/workreport/commlist", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				return page(r, comments(s, r.require("id")), s, false);
			}
		});
		server.route("/workreport/delcomm", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject c = s.store().require("workreport_comments", r.require("id"));
				if (!c.getString("uid").equals(me.getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "only its writer may delete a comment");
				}
				s.store().delete("workreport_comments", c.getString("id"));
				return new JSONObject();
			}
		});
		// the comments others wrote on my reports of the type, newest first
		server.route("/workreport/commmsg", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String me = AccountArea.currentUser(r, s).getString("id");
				int t = Integer.parseInt(r.require("type"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject c : s.store().list("workreport_comments")) {
					JSONObject rep = s.store().get("work_reports", c.optString("reports_id"));
					if (rep != null && rep.optInt("type") == t && rep.optString("uid").equals(me) && !c.optString("uid").equals(me)) {
						list.add(0, c);
					}
				}
				return page(r, list, s, true);
			}
		});
		server.route("/workreport/notice", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				s.store().require("users", r.require("uid"));
				s.store().put("workreport_notices", new JSONObject().put("type", r.require("type"))
						.put("uid", r.get("uid")).put("from", me.getString("id")).put("time", now()));
				XmppServer im = XmppServer.forStore(s.store());
				if (im != null) {
					im.sendChat(me.getString("id"), r.get("uid"), "reports" + KINDS[Integer.parseInt(r.get("type")) - 1] + "notifylink",
							"", new java.util.HashMap<String, String>());
				}
				return new JSONObject();
			}
		});
		server.route("/workreport/setuser", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				s.store().put("workreport_sets", new JSONObject().put("id", me.getString("id") + "_" + r.require("type"))
						.put("uids", split(r.get("uid_str", ""))).put("depts", split(r.get("dept_str", ""))));
				return new JSONObject();
			}
		});
		server.route("/workreport/branch", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return branch(r, s);
			}
		});
		server.route("/workreport/statistics", new Handler() {
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return statistics(r, s);
			}
		});
	}

	static JSONObject add(Request r, StubServer s, int t) throws Exception {
		JSONObject me = AccountArea.currentUser(r, s);
		String[] k = KEYS[t - 1];
		String period = r.require(k[0]);
		String summary = r.get(k[2], "");
		if (summary.length() == 0 && r.get("pic", "").length() <= 2) {
			throw new ServerError(ServerError.BadParam, "the summary is empty");
		}
		JSONObject rep = r.get("id", "").length() > 0 ? s.store().require("work_reports", r.get("id")) : null;
		if (rep != null && !rep.optString("uid").equals(me.getString("id"))) {
			throw new ServerError(ServerError.NoAuth, "only its writer may change a report");
		}
		JSONObject same = find(s, me.getString("id"), t, period);
		if (same != null && (rep == null || !same.getString("id").equals(rep.getString("id")))) {
			throw new ServerError(ServerError.BadParam, "a report for this period is already written");
		}
		boolean isNew = rep == null;
		if (isNew) {
			rep = new JSONObject().put("type", t).put("uid", me.getString("id"));
		}
		JSONObject custom = new JSONObject();
		for (String key : r.params.keySet()) {
			if (!AccountArea.isCommonParam(key) && !key.equals("id")) {
				custom.put(key, r.get(key));
			}
		}
		rep.put("fields", custom).put("period", period).put("next", r.get(k[1], "")).put("time", now());
		s.store().put("work_reports", rep);
		if (isNew && me.optString("leader_id").length() > 0) {
			notice(s, me.getString("id"), me.getString("leader_id"), KINDS[t - 1] + "_add");
		}
		return row(rep, s);
	}

	/** The IM notice of a new report or comment ("daily_add", "weekly_comm" ...) that the app counts as unread. */
	private static void notice(StubServer s, String from, String to, String type) {
		XmppServer im = XmppServer.forStore(s.store());
		if (im != null) {
			im.sendNotice(from, to, type, null, "", null);
		}
	}

	static JSONObject data(Request r, StubServer s, int t) throws Exception {
		JSONObject me = AccountArea.currentUser(r, s);
		JSONObject rep = r.get("data_id", "").length() > 0 ? s.store().require("work_reports", r.get("data_id")) : null;
		String uid = rep == null ? me.getString("id") : rep.getString("uid");
		String period = rep == null ? r.require("date") : rep.getString("period");
		JSONObject mine = rep != null ? rep : find(s, uid, t, period);
		long[] range = range(t, period);
		int tasks = 0;
		int taskReports = 0;
		for (JSONObject task : s.store().list("tasks")) {
			tasks += task.optString("uid").equals(uid) && in(task.optLong("create_time"), range) ? 1 : 0;
		}
		for (JSONObject tr : s.store().list("task_reports")) {
			taskReports += tr.optString("uid").equals(uid) && in(tr.optLong("time"), range) ? 1 : 0;
		}
		JSONArray datas = new JSONArray().put(new JSONObject().put("name", "Tasks assigned").put("num", String.valueOf(tasks)))
				.put(new JSONObject().put("name", "Task reports").put("num", String.valueOf(taskReports)));
		JSONObject jo = new JSONObject().put("datas", datas).put("is_next_data", true).put("cur_plan", plan(s, uid, t, period))
				.put("next_plan", mine == null ? "" : mine.getJSONObject("fields").optString(KEYS[t - 1][3]));
		if (rep != null) {
			jo.put("report", row(rep, s));
		}
		return jo;
	}

	/** A user's reports ("uid"; "-1": those of everyone the user collects from), newest first. */
	static JSONObject list(Request r, StubServer s, int t) throws Exception {
		JSONObject me = AccountArea.currentUser(r, s);
		String uid = r.get("uid", me.getString("id"));
		long start = Long.parseLong(r.get("time_start", "0"));
		long end = Long.parseLong(r.get("time_end", String.valueOf(Long.MAX_VALUE / 2)));
		Set<String> users = "-1".equals(uid) ? scope(s, me, t) : Collections.singleton(uid);
		List<JSONObject> reps = new ArrayList<JSONObject>();
		for (JSONObject rep : s.store().list("work_reports")) {
			long[] range = range(t, rep.optString("period"));
			if (rep.optInt("type") == t && users.contains(rep.optString("uid")) && range[1] > start && range[0] <= end) {
				reps.add(rep);
			}
		}
		Collections.sort(reps, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(range(a.optInt("type"), b.optString("period"))[0], range(a.optInt("type"), a.optString("period"))[0]);
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String current = period(t, System.currentTimeMillis() / 1000);
		if (!"-1".equals(uid) && r.get("offset", "").length() == 0 && find(s, uid, t, current) == null) {
			JSONObject user = s.store().require("users", uid);
			rows.add(new JSONObject().put("id", "nf" + uid + "_" + current).put("uid", uid).put("uname", user.optString("name"))
					.put("avatar", user.optString("avatar")).put("is_finish", false).put(KEYS[t - 1][0], current)
					.put("pic", new JSONArray()));
		}
		for (JSONObject rep : reps) {
			rows.add(row(rep, s));
		}
		return page(r, rows, s, false);
	}

	static JSONObject branch(Request r, StubServer s) throws Exception {
		JSONObject me = AccountArea.currentUser(r, s);
		int t = Integer.parseInt(r.require("type"));
		JSONObject company = s.store().require("companies", me.getString("com_id"));
		String dept = r.get("id", company.optString("dept_root"));
		Set<String> scope = scope(s, me, t);
		Set<String> shown = scope;
		if ("1".equals(r.get("is_set"))) {
			// the setup screen picks from everyone in the company
			shown = new LinkedHashSet<String>();
			for (JSONObject u : s.store().find("users", "com_id", me.getString("com_id"))) {
				shown.add(u.getString("id"));
			}
		}
		String current = period(t, System.currentTimeMillis() / 1000);
		JSONArray list = new JSONArray();
		int finished = 0;
		for (JSONObject d : s.store().find("departments", "parent_id", dept)) {
			int set = 0;
			int done = 0;
			for (String uid : shown) {
				if (under(s, s.store().require("users", uid).optString("dept_id"), d.getString("id"))) {
					set++;
					done += find(s, uid, t, current) == null ? 0 : 1;
				}
			}
			if (set > 0) {
				list.put(new JSONObject().put("uid", d.getString("id")).put("name", d.optString("name")).put("isdept", true)
						.put("set_num", set).put("finish_num", done));
			}
		}
		for (String uid : shown) {
			JSONObject u = s.store().require("users", uid);
			JSONObject rep = find(s, uid, t, current);
			finished += rep != null && scope.contains(uid) ? 1 : 0;
			if (u.optString("dept_id").equals(dept)) {
				list.put(AccountArea.userSummary(u, s).put("isdept", false).put("is_finish", rep != null)
						.put("max_id", rep == null ? "" : rep.getString("id")).put("set_num", 1).put("finish_num", rep == null ? 0 : 1));
			}
		}
		JSONArray setUser = new JSONArray();
		JSONObject set = s.store().get("workreport_sets", me.getString("id") + "_" + t);
		for (int i = 0; set != null && i < set.getJSONArray("uids").length(); i++) {
			JSONObject u = s.store().require("users", set.getJSONArray("uids").getString(i));
			setUser.put(new JSONObject().put("uid", u.getString("id")).put("name", u.optString("name")).put("isdept", false));
		}
		for (int i = 0; set != null && i < set.getJSONArray("depts").length(); i++) {
			JSONObject d = s.store().require("departments", set.getJSONArray("depts").getString(i));
			setUser.put(new JSONObject().put("uid", d.getString("id")).put("name", d.optString("name")).put("isdept", true));
		}
		long[] range = range(t, current);
		JSONObject fun = s.store().get("functions", String.valueOf(34 + t));
		return new JSONObject().put("list", list).put("collect_name", fun == null ? "" : fun.optString("name")).put("collect_time", label(t, current))
				.put("time_start", range[0]).put("time_end", range[1] - 1).put("collect_finished", String.valueOf(finished))
				.put("collect_unfinished", String.valueOf(scope.size() - finished)).put("set_user", setUser);
	}

	/** One column a period from start_time to end_time, one row a user collected from. */
	static JSONObject statistics(Request r, StubServer s) throws Exception {
		JSONObject me = AccountArea.currentUser(r, s);
		int t = Integer.parseInt(r.require("type"));
		long end = Long.parseLong(r.require("end_time"));
		List<String> periods = new ArrayList<String>();
		for (long at = Long.parseLong(r.require("start_time")); at <= end && periods.size() < 100; at = range(t, periods.get(periods.size() - 1))[1]) {
			periods.add(period(t, at));
		}
		JSONArray head = new JSONArray();
		for (String p : periods) {
			head.put(new JSONObject().put("name", label(t, p)).put("desc", ""));
		}
		JSONArray list = new JSONArray();
		for (String uid : scope(s, me, t)) {
			JSONArray items = new JSONArray();
			int total = 0;
			for (String p : periods) {
				JSONObject rep = find(s, uid, t, p);
				total += rep == null ? 0 : 1;
				items.put(new JSONObject().put("id", rep == null ? "" : rep.getString("id")).put("is_finish", rep != null));
			}
			list.put(new JSONObject().put("name", s.store().require("users", uid).optString("name")).put("total", String.valueOf(total))
					.put("item", items));
		}
		return new JSONObject().put("list", list).put("head", head).put("hasmore", 0);
	}

	/** The users a leader collects reports from: those set (setuser), else the leader and subordinates. */
	static Set<String> scope(StubServer s, JSONObject me, int t) throws Exception {
		Set<String> ret = new LinkedHashSet<String>();
		JSONObject set = s.store().get("workreport_sets", me.getString("id") + "_" + t);
		if (set == null) {
			ret.add(me.getString("id"));
			for (JSONObject u : s.store().find("users", "leader_id", me.getString("id"))) {
				ret.add(u.getString("id"));
			}
			return ret;
		}
		for (int i = 0; i < set.getJSONArray("uids").length(); i++) {
			ret.add(set.getJSONArray("uids").getString(i));
		}
		for (JSONObject u : s.store().find("users", "com_id", me.getString("com_id"))) {
			for (int i = 0; i < set.getJSONArray("depts").length(); i++) {
				if (under(s, u.optString("dept_id"), set.getJSONArray("depts").getString(i))) {
					ret.add(u.getString("id"));
				}
			}
		}
		return ret;
	}

	private static boolean under(StubServer s, String dept, String ancestor) {
		for (JSONObject d = s.store().get("departments", dept); d != null; d = s.store().get("departments", d.optString("parent_id"))) {
			if (d.optString("id").equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject find(StubServer s, String uid, int t, String period) {
		for (JSONObject rep : s.store().find("work_reports", "uid", uid)) {
			if (rep.optInt("type") == t && rep.optString("period").equals(period)) {
				return rep;
			}
		}
		return null;
	}

	/** The plan written for the period: the next-period content of the report that named it. */
	private static String plan(StubServer s, String uid, int t, String period) throws Exception {
		for (JSONObject rep : s.store().find("work_reports", "uid", uid)) {
			if (rep.optInt("type") == t && rep.optString("next").equals(period)) {
				return rep.getJSONObject("fields").optString(KEYS[t - 1][3]);
			}
		}
		return "";
	}

	static JSONObject row(JSONObject rep, StubServer s) throws Exception {
		int t = rep.getInt("type");
		JSONObject user = s.store().require("users", rep.getString("uid"));
		JSONObject jo = new JSONObject(rep.getJSONObject("fields").toString());
		jo.put("pic", new JSONArray(jo.optString("pic", "").startsWith("[") ? jo.getString("pic") : "[]"));
		jo.put("id", rep.getString("id")).put("uid", user.getString("id")).put("uname", user.optString("name"))
				.put("avatar", user.optString("avatar")).put("is_finish", true).put("time", rep.optLong("time"))
				.put("comm_num", comments(s, rep.getString("id")).size()).put(KEYS[t - 1][4], plan(s, user.getString("id"), t, rep.getString("period")));
		if (t == 1) {
			jo.put("today_date", Long.parseLong(rep.getString("period"))).put("tomorrow_date", Long.parseLong("0" + rep.optString("next")));
		}
		return jo;
	}

	private static List<JSONObject> comments(StubServer s, String reportId) {
		return s.store().find("workreport_comments", "reports_id", reportId);
	}

	static JSONObject comment(JSONObject c, StubServer s) throws Exception {
		JSONObject u = s.store().require("users", c.getString("uid"));
		JSONObject jo = new JSONObject(c.toString()).put("uname", u.optString("name")).put("avatar", u.optString("avatar"));
		JSONObject rep = s.store().get("work_reports", c.optString("reports_id"));
		if (rep != null) {
			jo.put("reports_date", rep.optString("period"))
					.put("reports_uname", s.store().require("users", rep.getString("uid")).optString("name"));
		}
		return jo;
	}

	/** A page of rows from "offset"; comments are turned into their reply form. */
	static JSONObject page(Request r, List<JSONObject> rows, StubServer s, boolean asComments) throws Exception {
		int from = Integer.parseInt(r.get("offset", "0"));
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) {
			JSONObject jo = rows.get(i);
			list.put(asComments || jo.has("reports_id") ? comment(jo, s) : jo);
		}
		return new JSONObject().put("list", list).put("offset", String.valueOf(from + PAGE)).put("hasmore", from + PAGE < rows.size() ? 1 : 0);
	}

	/** The period (day start in seconds, "yyyyww" or "yyyyMM") holding the time in seconds. */
	static String period(int t, long seconds) {
		Calendar c = calendar();
		c.setTimeInMillis(seconds * 1000);
		if (t == 1) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return String.valueOf(c.getTimeInMillis() / 1000);
		}
		return t == 2 ? String.format(Locale.US, "%04d%02d", c.getWeekYear(), c.get(Calendar.WEEK_OF_YEAR))
				: String.format(Locale.US, "%04d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/** The period as people read it: 2026-12-15, 2026 week 51, 2026-12. */
	static String label(int t, String period) {
		if (t == 1) {
			return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(Long.parseLong(period) * 1000));
		}
		return period.substring(0, 4) + (t == 2 ? " week " : "-") + period.substring(4);
	}

	/** The period's start and the next period's start, in seconds. */
	static long[] range(int t, String period) {
		Calendar c = calendar();
		if (t == 1) {
			c.setTimeInMillis(Long.parseLong(period) * 1000);
			c.add(Calendar.DAY_OF_MONTH, 1);
			return new long[] {Long.parseLong(period), c.getTimeInMillis() / 1000};
		}
		c.clear();
		int y = Integer.parseInt(period.substring(0, 4));
		int n = Integer.parseInt(period.substring(4, 6));
		if (t == 2) {
			c.setWeekDate(y, n, Calendar.MONDAY);
		} else {
			c.set(y, n - 1, 1);
		}
		long start = c.getTimeInMillis() / 1000;
		c.add(t == 2 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, t == 2 ? 7 : 1);
		return new long[] {start, c.getTimeInMillis() / 1000};
	}

	private static Calendar calendar() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setFirstDayOfWeek(Calendar.MONDAY);
		return c;
	}

	private static boolean in(long seconds, long[] range) {
		return seconds >= range[0] && seconds < range[1];
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JSONArray split(String csv) {
		JSONArray ja = new JSONArray();
		for (String v : csv.split(",")) {
			if (v.trim().length() > 0) {
				ja.put(v.trim());
			}
		}
		return ja;
	}
}

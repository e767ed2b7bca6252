package com.garbenor.stub.server;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): offline data sets and the upload of forms filled
 * offline, the manage report page and its settings, and the trial (experience) account: entry
 * switch, phone codes, trial login and usage times. Seeded from offline.json.
 */
public class OfflineArea {

	/** The manage report items a user may show, all shown until the user sets them. */
	static final String[] ReportKeys = {"presence", "work_report1", "work_report2", "work_report3", "online", "location", "onduty"};
	private static final Random sRandom = new Random();
	/** The parts of the business analysis: name, title and the kinds of their records. */
	static final String[][] AnalysisParts = {{"punches", "Attendance", "att_punches"}, {"reports", "Work reports", "work_reports"},
			{"requests", "Requests", "approval_2", "approval_3", "approval_6", "approval_7"}};

	public static void register(StubServer server) {
		server.seed("offline.json");
		// a data set: its records changed after "updatetime" (s), all of them without it
		for (final String set : new String[] {"client", "goods", "clientorder", "patrol"}) {
			server.route("/offline/down" + set, new Handler() {
				@Override
				public JSONObject handle(Request r, StubServer s) throws Exception {
					AccountArea.currentUser(r, s);
					long since = Long.parseLong(r.get("updatetime", "0"));
					JSONArray list = new JSONArray();
					for (JSONObject jo : s.store().list("offline_" + set)) {
						if (jo.optLong("updatetime") > since) {
							list.put(jo);
						}
					}
					return new JSONObject().put("list", list);
				}
			});
		}
		// a form filled offline becomes the function's own record, added by its area (the work reports 35-37);
		// its id is the phone's own
		server.route("/offline/upload", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject role = s.store().get("roles", me.optString("role_id"));
				if (role == null || !AccountArea.contains(role.optJSONArray("funs"), r.require("fun_id"))) {
					throw new ServerError(ServerError.NoAuth, "no right to this function");
				}
				int type = Integer.parseInt(r.params.remove("fun_id")) - 34;
				r.params.remove("id");
				if (type < 1 || type > 3) {
					throw new ServerError(ServerError.BadParam, "the function is not filled offline");
				}
				return WorkReportArea.add(r, s, type);
			}
		});
		server.route("/manage/report", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				manager(r, s);
				return new JSONObject().put("url", r.base + "/web/manage?user=" + r.get("user"));
			}
		});
		// the manage report: today's figures of the company, and a link to each screen of the parts the settings show
		server.page("manage", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = manager(r, s);
				JSONObject saved = s.store().get("report_sets", me.getString("id"));
				long today = AttendanceArea.dayStart(WorkReportArea.now());
				StringBuilder b = new StringBuilder(figures(s, me, today));
				String n = "<p><a href=\"xbwq://navigate.native.";
				if (shown(saved, "presence")) {
					b.append(n).append("attendance_detail\">Attendance records</a></p>");
					for (JSONObject shift : s.store().find("shifts", "com_id", me.optString("com_id"))) {
						b.append(n).append("attendance_detail?id=").append(shift.getString("id")).append("\">")
								.append(shift.optString("name")).append(" today: ")
								.append(of(s, "att_punches", "classes_id", shift.getString("id"), me, today, Long.MAX_VALUE).size()).append(" punches</a></p>");
					}
				}
				for (int t = 1; t <= 3; t++) {
					if (shown(saved, "work_report" + t)) {
						String fun = s.store().require("functions", String.valueOf(34 + t)).optString("name");
						String type = enc(new JSONObject().put("type", String.valueOf(t)).toString());
						b.append(n).append("report_stat?params=").append(type).append("\">").append(fun).append(" statistics</a></p>")
								.append(n).append("report_list/?params=").append(type).append("\">").append(fun).append(": ")
								.append(of(s, "work_reports", "type", String.valueOf(t), me, today, Long.MAX_VALUE).size()).append(" written today</a></p>")
								.append(n).append("user_stats_setting?params=").append(enc(new JSONObject().put("fun_id", String.valueOf(34 + t)).toString()))
								.append("\">Who writes the ").append(fun).append("</a></p>");
					}
				}
				String[][] links = {{"online", "online", "Staff distribution"}, {"location", "history_track", "Tracks of the team"},
						{"location", "track", "Track analysis"}, {"location", "mileage", "Mileage"},
						{"onduty", "offduty", "At work and off work"}, {"onduty", "history_analyzee", "Off-duty statistics"}};
				for (String[] link : links) {
					if (shown(saved, link[0])) {
						b.append(n).append(link[1]).append("\">").append(link[2]).append("</a></p>");
					}
				}
				b.append(n).append("manage_setting\">Settings</a></p>");
				return new JSONObject().put("title", "Manage report").put("body", b);
			}
		});
		// business analysis: the figures, and a link to the sub-page of each part
		server.page("analyze", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String home = r.base + "/web/analyze?user=" + me.getString("id");
				for (String[] part : AnalysisParts) {
					if (part[0].equals(r.get("part"))) {
						return analysisPart(r, s, me, home + "&part=" + part[0] + "&title=" + enc(part[1]), part);
					}
				}
				StringBuilder b = new StringBuilder(figures(s, me, AttendanceArea.dayStart(WorkReportArea.now())));
				for (String[] part : AnalysisParts) {
					b.append("<p><a href=\"").append(home).append("&part=").append(part[0]).append("&title=").append(enc(part[1]))
							.append("\">").append(part[1]).append("</a></p>");
				}
				return new JSONObject().put("title", "Business analysis").put("body", b);
			}
		});
		server.route("/manage/reportsetlist", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject saved = s.store().get("report_sets", manager(r, s).getString("id"));
				JSONObject set = new JSONObject();
				for (String key : ReportKeys) {
					set.put(key, saved == null || "1".equals(saved.optString(key)));
				}
				return new JSONObject().put("set", set);
			}
		});
		server.route("/manage/reportset", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject set = new JSONObject(r.require("set"));
				JSONObject saved = new JSONObject().put("id", manager(r, s).getString("id"));
				for (String key : ReportKeys) {
					saved.put(key, set.optString(key, "0"));
				}
				s.store().put("report_sets", saved);
				return new JSONObject();
			}
		});
		server.route("/experience/hasenter", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return new JSONObject().put("has", s.store().require("experience", "config").optBoolean("has_enter"));
			}
		});
		// the code a text message would bring: kept for the phone
		server.route("/experience/code", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String phone = r.require("phone");
				s.store().put("experience_codes", new JSONObject().put("id", phone)
						.put("code", String.format("%06d", sRandom.nextInt(1000000))));
				return new JSONObject();
			}
		});
		// a right code makes (or finds) the phone's trial user; the reply is where and how to log in
		server.route("/experience/login", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String phone = r.require("phone");
				JSONObject code = s.store().get("experience_codes", phone);
				if (code == null || !code.optString("code").equals(r.require("code"))) {
					throw new ServerError(ServerError.BadParam, "wrong verification code");
				}
				s.store().delete("experience_codes", phone);
				JSONObject config = s.store().require("experience", "config");
				JSONObject company = s.store().require("companies", config.getString("com_id"));
				JSONObject user = s.store().findFirst("users", "account", phone);
				if (user == null) {
					user = new JSONObject().put("com_id", company.getString("id")).put("account", phone)
							.put("phone", phone).put("name", phone).put("dept_id", company.optString("dept_root"))
							.put("role_id", config.getString("role_id")).put("leader_id", "");
					s.store().put("users", user);
				}
				user.put("password", String.format("%08d", sRandom.nextInt(100000000)));
				JSONObject jo = AccountArea.serverInfo(company, r, s);
				jo.put("account", phone);
				jo.put("pwd", user.getString("password"));
				return jo;
			}
		});
		server.route("/experience/funtime", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String uid = AccountArea.currentUser(r, s).getString("id");
				JSONArray data = new JSONArray(r.require("data"));
				for (int i = 0; i < data.length(); i++) {
					s.store().put("fun_times", data.getJSONObject(i).put("uid", uid));
				}
				return new JSONObject();
			}
		});
	}

	/**
	 * An analysis part over a time range (start, end in seconds; today without them): each user's records, with the
	 * links of its title, time choice and full screen (full: shown in full screen). The app sets the range through
	 * Page.setTime.
	 */
	static JSONObject analysisPart(Request r, StubServer s, JSONObject me, String url, String[] part) throws Exception {
		long start = Long.parseLong(r.get("start", String.valueOf(AttendanceArea.dayStart(WorkReportArea.now()))));
		long end = Long.parseLong(r.get("end", String.valueOf(start + 86399)));
		url += r.get("full") == null ? "" : "&full=1";
		String dates = AttendanceArea.day(start) + "-" + AttendanceArea.day(end);
		String x = "<p><a href=\"xbwq://";
		StringBuilder b = new StringBuilder();
		b.append(x).append("ui-event.update.title?title=").append(enc(part[1] + " " + dates)).append("\">").append(dates).append("</a></p>");
		b.append(x).append("interact.native.time_select?params=")
				.append(enc(new JSONObject().put("time_start", start).put("time_end", end).toString())).append("\">Choose the dates</a></p>");
		b.append(x).append("interact.native.week_time_select?params=")
				.append(enc(new JSONObject().put("time_start", start).toString())).append("\">Choose a week</a></p>");
		b.append(x).append("interact.native.day_time_select\">Choose a day</a></p>");
		if (r.get("full") == null) {
			String full = enc(new JSONObject().put("url", url + "&full=1&start=" + start + "&end=" + end).toString());
			b.append(x).append("navigate.full.landscape?").append(full).append("\">Full screen</a></p>");
			b.append(x).append("navigate.full.portrait?").append(full).append("\">Full screen, upright</a></p>");
		} else {
			b.append(x).append("navigate.full.exit\">Leave full screen</a></p>");
		}
		b.append("<table>");
		for (JSONObject u : s.store().find("users", "com_id", me.optString("com_id"))) {
			int count = 0;
			for (int k = 2; k < part.length; k++) {
				count += of(s, part[k], "uid", u.getString("id"), me, start, end + 1).size();
			}
			b.append("<tr><td>").append(u.optString("name")).append("</td><td>").append(count).append("</td></tr>");
		}
		b.append("</table><script>var Page = {setTime: function(start, end) {location.href = '").append(url)
				.append("&start=' + start + '&end=' + end;}};</script>");
		return new JSONObject().put("title", part[1]).put("body", b);
	}

	/** Today's punches and reports written in the company of the user, and its requests waiting for approval. */
	static String figures(StubServer s, JSONObject me, long today) throws Exception {
		int waiting = 0;
		for (int k = 2; k < AnalysisParts[2].length; k++) {
			waiting += of(s, AnalysisParts[2][k], "status", "2", me, 0, Long.MAX_VALUE).size();
		}
		return "<p>Today: " + of(s, "att_punches", null, null, me, today, Long.MAX_VALUE).size() + " punches, "
				+ of(s, "work_reports", null, null, me, today, Long.MAX_VALUE).size() + " reports written, " + waiting + " requests waiting.</p>";
	}

	/** The records of the kind (with the field's value, where one is given) of the users of me's company, made from the time until the other. */
	static List<JSONObject> of(StubServer s, String kind, String field, String value, JSONObject me, long from, long until) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject jo : field == null ? s.store().list(kind) : s.store().find(kind, field, value)) {
			JSONObject u = s.store().get("users", jo.optString("uid"));
			if (u != null && u.optString("com_id").equals(me.optString("com_id"))
					&& Math.max(jo.optLong("time"), jo.optLong("time_create")) >= from
					&& Math.max(jo.optLong("time"), jo.optLong("time_create")) < until) {
				ret.add(jo);
			}
		}
		return ret;
	}

	static boolean shown(JSONObject saved, String key) {
		return saved == null || "1".equals(saved.optString(key));
	}

	static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** The user, who must be one the login grants the manage report to. */
	static JSONObject manager(Request r, StubServer s) {
		JSONObject me = AccountArea.currentUser(r, s);
		JSONObject role = s.store().get("roles", me.optString("role_id"));
		if (role == null || !role.optBoolean("is_manage")) {
			throw new ServerError(ServerError.NoAuth, "no right to the manage report");
		}
		return me;
	}
}

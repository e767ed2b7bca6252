package com.garbenor.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garbenor.stub.xmpp.XmppServer;

/**
 * Stand-in for the company server (stubs/): location upload and tracks. Uploaded positions are
 * stored as "locus_points" (uid, time in seconds, lat, lng, acc, location, location_type); a
 * day's track, the history by month, the team's positions and the track analysis are answered
 * from them. A position outside the user's fence (locus_seed.json) opens a "locus_offduty" record
 * and warns the leader over IM; the off-duty lists and statistics are answered from those.
 * Locating now goes through IM: "locate" to the phone, whose /locus/online answer goes back as "locatereply";
 * the asker hears "locatestart" and, when the phone got no fix, "locatefail" from the located user's id.
 * Days are as the app sends them (yyyyMMdd). The day's track (track) is made of the stays, mock fixes,
 * the device states the phone reported (/locus/upstatus) and the business records with a place; the
 * mileage page (/web/page/StaffMileage) is computed from the stored points.
 */
class LocusArea {

	/** The business records a track shows, those with a place: kind, time field, function id. */
	static final String[][] BUSINESS = {{"att_punches", "time", "1"}, {"tasks", "create_time", "21"}, {"task_reports", "time", "21"}};

	/** The device states (UnusualManager's codes) after which the phone gives no position: phone off, flight mode, logout, GPS and network off, no network. */
	static final Map<String, String> STOPS = new java.util.HashMap<String, String>();

	static {
		String[] names = {"2", "\u5173\u673a", "4", "\u98de\u884c\u6a21\u5f0f", "6", "\u9000\u51fa\u767b\u5f55", "61", "\u5173\u95edGPS\u548c\u7f51\u7edc",
				"62", "\u5173\u95edGPS\u548c\u7f51\u7edc", "65", "\u65e0\u7f51\u7edc"};
		for (int i = 0; i < names.length; i += 2) {
			STOPS.put(names[i], names[i + 1]);
		}
	}

	static void register(StubServer server) {
		server.seed("locus_seed.json");
		Handler upload = new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject p = new JSONObject();
				p.put("uid", r.user());
				p.put("time", Long.parseLong(r.get("uptime", String.valueOf(System.currentTimeMillis() / 1000))));
				for (String k : new String[] {"lat", "lng", "acc", "location", "location_type", "status", "power"}) {
					p.put(k, r.get(k, ""));
				}
				if (r.get("lat", "").length() > 0) {
					s.store().put("locus_points", p);
					checkFences(s, p);
				}
				XmppServer im = XmppServer.forStore(s.store());
				if (im != null && r.get("id", "").length() > 0 && "1".equals(r.get("status"))) {
					// a phone's answer to a "locate" request goes to the one who asked
					im.sendNotice(r.get("id"), "locatereply", null, new JSONObject(p.toString()).put("uid", r.user()).toString(), null);
				} else if (im != null && r.get("id", "").length() > 0 && "0".equals(r.get("status"))) {
					im.sendNotice(r.user(), r.get("id"), "locatefail", null, "", null); // the phone got no fix
				}
				return null;
			}
		};
		server.route("/locus/timeupload", upload);
		server.route("/locus/online", upload);
		server.route("/locus/upstatus", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject u = new JSONObject().put("uid", r.user()).put("status", new JSONArray(r.require("status")));
				s.store().put("locus_unusual", u);
				return null;
			}
		});
		server.route("/locus/agree", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				s.store().require("users", r.user()).put("loc_agree", 1);
				return null;
			}
		});
		server.route("/locus/realtimelocate", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject u = s.store().require("users", r.require("uid"));
				JSONObject role = s.store().get("roles", u.optString("role_id"));
				XmppServer im = XmppServer.forStore(s.store());
				if (role == null || role.optInt("loc_auth") == 0 || im == null) {
					return new JSONObject().put("error_code", 1).put("error_text", u.optString("name") + ": location upload is off");
				}
				// the phone is asked (IM "locate"); its answer comes back as a "locatereply" notice
				ask(im, u.getString("id"), r.user());
				return new JSONObject();
			}
		});
		server.route("/locus/track", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject user = s.store().require("users", r.get("uid", r.user()));
				List<JSONObject> points = day(s, user.getString("id"), r.require("day"));
				JSONArray list = new JSONArray(track(s, user.getString("id"), r.require("day")));
				JSONObject jo = new JSONObject().put("list", list).put("total", String.format("%.1f", km(points)));
				// a day other than today has ended (a later one holds no points)
				boolean ended = !r.require("day").equals(fmt("yyyyMMdd", System.currentTimeMillis() / 1000));
				jo.put("loc_status", points.isEmpty() ? 4 : 1).put("locstatus", 1).put("today_is_end", ended);
				return jo.put("loc_err", "").put("phone", user.optString("phone"));
			}
		});
		server.route("/web/page/StaffMileage", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String time = r.get("time", String.valueOf(System.currentTimeMillis() / 1000));
				return new JSONObject().put("url", r.base + "/web/StaffMileage?user=" + r.user() + "&time=" + time);
			}
		});
		server.page("StaffMileage", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				// a plain page of the leader's people and their distance that day; switchDay(time), which the app calls when the day changes, loads that day's
				String day = fmt("yyyyMMdd", span(r.get("time", String.valueOf(System.currentTimeMillis() / 1000)), false)[0]);
				StringBuilder html = new StringBuilder("<script>function switchDay(t){location.search='?user=").append(r.user())
						.append("&time='+t;}</script><table>");
				for (JSONObject u : s.store().find("users", "leader_id", r.user())) {
					html.append("<tr><td>").append(u.optString("name")).append("</td><td>")
							.append(String.format("%.1f", km(day(s, u.getString("id"), day)))).append(" km</td></tr>");
				}
				return new JSONObject().put("title", "\u5458\u5de5\u91cc\u7a0b " + day).put("body", html.append("</table>"));
			}
		});
		server.route("/locus/getfence", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject f : s.store().find("fences", "uid", r.get("uid", r.user()))) {
					list.put(f);
				}
				return new JSONObject().put("fence_list", list);
			}
		});
		server.route("/loc/Locus/BusinessList", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				// the business records a track point carries (BUSINESS kinds), each a group of its fields
				JSONArray asked = new JSONArray(r.require("business_list")), list = new JSONArray();
				for (int i = 0; i < asked.length(); i++) {
					JSONObject b = asked.getJSONObject(i), rec = null;
					for (String[] kind : BUSINESS) {
						rec = kind[0].equals(b.optString("type")) ? s.store().get(kind[0], b.optString("id")) : rec;
					}
					if (rec == null) {
						continue;
					}
					JSONArray data = new JSONArray().put(new JSONObject().put("key", "\u65f6\u95f4").put("val", fmt("HH:mm", b.optLong("time"))))
							.put(new JSONObject().put("key", "\u5730\u70b9").put("val", rec.optString("location")));
					if (rec.optString("content").length() > 0) {
						data.put(new JSONObject().put("key", "\u5185\u5bb9").put("val", rec.optString("content")));
					}
					list.put(new JSONObject().put("id", rec.optString("task_id", rec.getString("id"))).put("title", b.optString("name"))
							.put("fun_id", b.optString("fun_id")).put("cli_id", "").put("data_list", data));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/locus/history", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String uid = r.get("uid", r.user());
				String m = r.require("month_time");
				String month = m.matches("\\d+") && m.length() > 8 ? fmt("yyyyMM", Long.parseLong(m)) : m.replace("-", "").substring(0, 6);
				Map<String, Integer> days = new LinkedHashMap<String, Integer>();
				String today = fmt("yyyyMMdd", System.currentTimeMillis() / 1000); // the app adds today's row itself
				for (JSONObject p : s.store().find("locus_points", "uid", uid)) {
					String d = fmt("yyyyMMdd", p.getLong("time"));
					if (d.startsWith(month) && !d.equals(today)) {
						days.put(d, days.containsKey(d) ? days.get(d) + 1 : 1);
					}
				}
				JSONArray list = new JSONArray();
				for (String d : days.keySet()) {
					double km = km(day(s, uid, d));
					list.put(new JSONObject().put("id", d).put("day", d).put("length", String.format("%.1f", km)).put("status", "1"));
				}
				return new JSONObject().put("list", list).put("hasmore", false);
			}
		});
		server.route("/Locus/Location", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				// the subordinates' phones are asked for their position now (IM "locate"); the answer comes from their uploads
				XmppServer im = XmppServer.forStore(s.store());
				JSONArray list = new JSONArray();
				String uids = "," + r.get("uid_str", "") + ",", depts = "," + r.get("dept_str", "") + ",";
				for (JSONObject u : s.store().find("users", "leader_id", r.user())) {
					if (uids.length() + depts.length() > 4 && !uids.contains("," + u.getString("id") + ",")
							&& !depts.contains("," + u.optString("dept_id") + ",")) {
						continue; // not among the people and departments chosen
					}
					list.put(status(s, u.getString("id"), r.get("type", "2")).put("name", u.optString("name")).put("avatar", u.optString("avatar"))
							.put("phone", u.optString("phone")));
					if (im != null) {
						ask(im, u.getString("id"), r.user());
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/Locus/LocationStatus", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray asked = new JSONArray(r.require("location_data")), list = new JSONArray();
				for (int i = 0; i < asked.length(); i++) {
					list.put(status(s, asked.getJSONObject(i).getString("uid"), r.get("type", "2")));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/locus/offdutylist", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
				for (JSONObject o : s.store().find("locus_offduty", "leader_id", r.user())) {
					if (!o.optBoolean("cleared")) {
						last.put(o.getString("uid"), o);
					}
				}
				JSONArray list = new JSONArray();
				for (JSONObject o : last.values()) {
					JSONObject u = AccountArea.userSummary(s.store().require("users", o.getString("uid")), s);
					list.put(u.put("uname", u.optString("name")).put("fence_id", o.optString("fence_id"))
							.put("fence_name", o.optString("fence_name")).put("leave_ts", o.getLong("leave_ts"))
							.put("read_status", o.optBoolean("read")));
				}
				return new JSONObject().put("list", list).put("hasmore", false);
			}
		});
		server.route("/locus/offdutyclear", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				for (JSONObject o : s.store().find("locus_offduty", "leader_id", r.user())) {
					if (r.get("uid", o.getString("uid")).equals(o.getString("uid"))) {
						o.put("cleared", true);
					}
				}
				return null;
			}
		});
		server.route("/locus/useroffdutydetail", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				// days newest first, each a header row then its times outside the fence; paged by last_day_time
				long before = Long.parseLong(r.get("last_day_time", String.valueOf(Long.MAX_VALUE / 2000)));
				Map<String, List<JSONObject>> days = new java.util.TreeMap<String, List<JSONObject>>(java.util.Collections.reverseOrder());
				for (JSONObject o : s.store().find("locus_offduty", "uid", r.require("uid"))) {
					String d = fmt("yyyy-MM-dd", o.getLong("leave_ts"));
					if (!days.containsKey(d)) {
						days.put(d, new ArrayList<JSONObject>());
					}
					days.get(d).add(o);
				}
				JSONArray list = new JSONArray();
				for (Map.Entry<String, List<JSONObject>> e : days.entrySet()) {
					long dayTime = new SimpleDateFormat("yyyy-MM-dd").parse(e.getKey()).getTime() / 1000;
					if (dayTime >= before) {
						continue;
					}
					list.put(new JSONObject().put("is_title", true).put("time", dayTime).put("num", String.valueOf(e.getValue().size())));
					for (JSONObject o : e.getValue()) {
						list.put(new JSONObject().put("start_time", o.getLong("leave_ts")).put("end_time", o.optLong("back_ts")));
						o.put("read", true);
					}
				}
				return new JSONObject().put("list", list).put("hasmore", false);
			}
		});
		server.route("/Locus/OffdutySummary", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				long[] span = span(r.require("time"), "2".equals(r.get("type")));
				JSONArray list = new JSONArray();
				for (JSONObject u : s.store().find("users", "leader_id", r.user())) {
					JSONArray times = offDuty(s, u.getString("id"), span), mock = abnormal(s, u.getString("id"), span);
					list.put(new JSONObject().put("uid", u.getString("id")).put("name", u.optString("name")).put("offduty_num", times.length())
							.put("offduty_duration", length(times)).put("abnormal_num", mock.length()).put("abnormal_duration", length(mock)));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/Locus/OffdutyDet", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				long[] span = span(r.require("time"), "2".equals(r.get("type")));
				JSONArray times = offDuty(s, r.require("uid"), span);
				JSONArray mock = abnormal(s, r.require("uid"), span);
				JSONArray items = new JSONArray().put(new JSONObject().put("name", "\u79bb\u5c97").put("type", 1)
						.put("time_num", String.valueOf(times.length())).put("data_list", times));
				items.put(new JSONObject().put("name", "\u5f02\u5e38").put("type", 2).put("time_num", String.valueOf(mock.length())).put("data_list", mock));
				return new JSONObject().put("items", items).put("offduty_num", times.length()).put("abnormal_num", mock.length());
			}
		});
		server.route("/loc/Locus/LocationAnalyse", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				long[] span = span(r.require("day_time"), false);
				String day = fmt("yyyyMMdd", span[0]);
				// the team by track: normal (positions that day; type 1, time the stays) or none (type 2, time the day offline); the server's language
				JSONArray located = new JSONArray(), none = new JSONArray();
				for (JSONObject u : s.store().find("users", "leader_id", r.user())) {
					List<JSONObject> points = day(s, u.getString("id"), day);
					long stay = 0;
					for (JSONObject row : track(s, u.getString("id"), day)) {
						stay += row.getLong("duration");
					}
					JSONObject jo = AccountArea.userSummary(u, s).put("id", u.getString("id")).put("phone", u.optString("phone"))
							.put("length", String.format("%.1f", km(points))).put("type", points.isEmpty() ? 2 : 1)
							.put("time", points.isEmpty() ? Math.min(span[1], System.currentTimeMillis() / 1000) - span[0] : stay);
					(points.isEmpty() ? none : located).put(jo);
				}
				JSONArray items = new JSONArray(), list = new JSONArray();
				String[] names = {"\u6b63\u5e38", "\u65e0\u8f68\u8ff9"};
				JSONArray[] groups = {located, none};
				for (int i = 0; i < 2; i++) {
					items.put(new JSONObject().put("name", names[i]).put("type", i + 1).put("num", groups[i].length())
							.put("person_num", String.valueOf(groups[i].length())).put("data_list", groups[i]));
					list.put(new JSONObject().put("name", names[i]).put("type", i + 1).put("num", groups[i].length()));
				}
				return new JSONObject().put("items", items).put("list", list);
			}
		});
		server.route("/loc/Locus/Powerlist", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String d = r.require("day");
				JSONArray list = new JSONArray();
				for (JSONObject p : day(s, r.require("uid"), d.length() > 8 ? fmt("yyyyMMdd", Long.parseLong(d)) : d.replace("-", ""))) {
					list.put(new JSONArray().put(fmt("HH:mm", p.getLong("time"))).put(p.optString("power") + "%").put(p.optString("location")));
				}
				return new JSONObject().put("title", new JSONArray().put("\u65f6\u95f4").put("\u7535\u91cf").put("\u4f4d\u7f6e")).put("list", list);
			}
		});
		Handler branch = new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String key = r.get("key", "");
				if (key.length() > 0) { // a search: the people whose name holds the text
					JSONArray list = new JSONArray();
					for (JSONObject u : s.store().find("users", "com_id", s.store().require("users", r.user()).optString("com_id"))) {
						if (u.optString("name").toLowerCase().contains(key.toLowerCase())) {
							list.put(person(s, u));
						}
					}
					return new JSONObject().put("list", list);
				}
				String dept = r.get("id", r.get("dept_id", s.store().require("companies",
						s.store().require("users", r.user()).optString("com_id")).optString("dept_root")));
				JSONArray list = new JSONArray();
				for (JSONObject d : s.store().find("departments", "parent_id", dept)) {
					int num = s.store().find("users", "dept_id", d.getString("id")).size();
					list.put(new JSONObject().put("uid", d.getString("id")).put("name", d.optString("name"))
							.put("isdept", true).put("isDept", true).put("num", num));
				}
				for (JSONObject u : s.store().find("users", "dept_id", dept)) {
					list.put(person(s, u));
				}
				return new JSONObject().put("list", list);
			}
		};
		server.route("/Locus/Branch", branch);
		server.route("/Locus/Branchsearch", branch);
	}

	/** A person as the org lists show them, with the status of today's track (1 located, 4 none). */
	static JSONObject person(StubServer s, JSONObject u) throws Exception {
		JSONObject jo = AccountArea.userSummary(u, s);
		int status = day(s, u.getString("id"), fmt("yyyyMMdd", System.currentTimeMillis() / 1000)).isEmpty() ? 4 : 1;
		return jo.put("loc_status", status).put("status", status);
	}

	/** A position outside the user's circle fence opens a time off duty and warns the leader (IM fence_warning); one inside closes it. */
	static void checkFences(StubServer s, JSONObject p) throws Exception {
		String uid = p.getString("uid");
		JSONObject u = s.store().require("users", uid);
		for (JSONObject f : s.store().find("fences", "uid", uid)) {
			List<JSONObject> here = new ArrayList<JSONObject>();
			here.add(f);
			here.add(p);
			boolean out = "1".equals(f.optString("type")) && km(here) * 1000 > f.optDouble("radius");
			JSONObject open = null;
			for (JSONObject o : s.store().find("locus_offduty", "fence_id", f.getString("id"))) {
				open = uid.equals(o.optString("uid")) && o.optLong("back_ts") == 0 ? o : open;
			}
			if (out && open == null) {
				JSONObject o = new JSONObject().put("uid", uid).put("leader_id", u.optString("leader_id"))
						.put("fence_id", f.getString("id")).put("fence_name", f.optString("name")).put("leave_ts", p.getLong("time"));
				s.store().put("locus_offduty", o);
				XmppServer im = XmppServer.forStore(s.store());
				if (im != null && u.optString("leader_id").length() > 0) {
					im.sendNotice(u.optString("leader_id"), "fence_warning", null, new JSONObject().put("time", p.getLong("time"))
							.put("name", u.optString("name")).put("uid", uid).toString(), null);
				}
			} else if (!out && open != null) {
				open.put("back_ts", p.getLong("time"));
			}
		}
	}

	/** The span [from, to) in seconds of the day or month that a time (seconds, or a date as yyyyMM[dd] or yyyy-MM[-dd]) falls in. */
	static long[] span(String t, boolean month) throws Exception {
		java.util.Calendar c = java.util.Calendar.getInstance();
		boolean digits = t.matches("\\d+");
		String f = t.length() == 6 || t.length() == 7 ? "yyyyMM" : t.length() == 8 || !digits ? "yyyyMMdd" : null;
		c.setTime(f == null ? new Date(Long.parseLong(t) * 1000) : new SimpleDateFormat(f).parse(t.replace("-", "")));
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		if (month) {
			c.set(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		long from = c.getTimeInMillis() / 1000;
		c.add(month ? java.util.Calendar.MONTH : java.util.Calendar.DAY_OF_MONTH, 1);
		return new long[] {from, c.getTimeInMillis() / 1000};
	}

	/** A user's times outside the fence that began in the span (an open one ends now). */
	static JSONArray offDuty(StubServer s, String uid, long[] span) throws Exception {
		JSONArray ret = new JSONArray();
		for (JSONObject o : s.store().find("locus_offduty", "uid", uid)) {
			long from = o.getLong("leave_ts"), back = o.optLong("back_ts");
			if (from >= span[0] && from < span[1]) {
				ret.put(new JSONObject().put("id", o.getString("id")).put("start_time", from)
						.put("end_time", back == 0 ? System.currentTimeMillis() / 1000 : back).put("abnormal_reason", ""));
			}
		}
		return ret;
	}

	/** The sum of the times' lengths (end_time less start_time). */
	static long length(JSONArray times) throws Exception {
		long sum = 0;
		for (int i = 0; i < times.length(); i++) {
			sum += times.getJSONObject(i).getLong("end_time") - times.getJSONObject(i).getLong("start_time");
		}
		return sum;
	}

	/** A user's mock-location fixes (location_type 5) in the span, each lasting until the next position. */
	static JSONArray abnormal(StubServer s, String uid, long[] span) throws Exception {
		List<JSONObject> points = day(s, uid, null);
		JSONArray ret = new JSONArray();
		for (int i = 0; i < points.size(); i++) {
			JSONObject p = points.get(i);
			long t = p.getLong("time");
			if ("5".equals(p.optString("location_type")) && t >= span[0] && t < span[1]) {
				long end = i + 1 < points.size() ? points.get(i + 1).getLong("time") : t;
				ret.put(new JSONObject().put("id", p.getString("id")).put("start_time", t).put("end_time", end)
						.put("abnormal_reason", "\u865a\u62df\u5b9a\u4f4d"));
			}
		}
		return ret;
	}

	/**
	 * A day's track as the app lists it: a stay for positions within 100 m of its first (duration
	 * the time there), each mock fix apart, and a row (status 2) for each device state the phone
	 * reported after which it gives no position, lasting until the next position, where the phone's
	 * power may be looked at. A business record (BUSINESS) goes with the last position before it.
	 */
	static List<JSONObject> track(StubServer s, String uid, String day) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject stay = null;
		for (JSONObject p : day(s, uid, day)) {
			if (stay != null && !"5".equals(p.optString("location_type")) && !"5".equals(stay.optString("location_type")) && km(java.util.Arrays.asList(stay, p)) < 0.1) {
				stay.put("last_time", p.getLong("time")).put("duration", p.getLong("time") - stay.getLong("time"));
			} else {
				rows.add(stay = new JSONObject(p.toString()).put("last_time", p.getLong("time")).put("duration", 0).put("status", 1));
			}
		}
		for (JSONObject u : s.store().find("locus_unusual", "uid", uid)) {
			JSONArray states = u.getJSONArray("status");
			for (int i = 0; i < states.length(); i++) {
				JSONObject e = states.optJSONObject(i);
				long t = e == null ? 0 : e.optLong("time");
				if (e != null && STOPS.containsKey(e.optString("error_code")) && fmt("yyyyMMdd", t).equals(day)) {
					rows.add(new JSONObject().put("id", u.getString("id") + "_" + i).put("time", t).put("status", 2).put("error_msg", STOPS.get(e.optString("error_code"))));
				}
			}
		}
		sort(rows);
		JSONObject fix = null;
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.get(i).put("business_list", new JSONArray());
			if (row.getInt("status") == 1) {
				fix = row;
			} else {
				long next = row.getLong("time");
				for (int j = rows.size() - 1; j > i; j--) { // the next position
					next = rows.get(j).getInt("status") == 1 ? rows.get(j).getLong("time") : next;
				}
				row.put("last_time", next).put("duration", next - row.getLong("time"))
						.put("is_show_power", fix != null && fix.optString("power").length() > 0);
				if (fix != null) {
					row.put("lat", fix.optDouble("lat")).put("lng", fix.optDouble("lng")).put("location", fix.optString("location"));
				}
			}
		}
		for (JSONObject b : business(s, uid, day)) { // at the last position before it (or the first)
			JSONObject at = null;
			for (JSONObject row : rows) {
				at = row.getInt("status") == 1 && (at == null || row.getLong("time") <= b.getLong("time")) ? row : at;
			}
			if (at != null) {
				at.getJSONArray("business_list").put(b);
			}
		}
		return rows;
	}

	/** The user's business records of a day that have a place (BUSINESS), as a track point lists them. */
	static List<JSONObject> business(StubServer s, String uid, String day) throws Exception {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (String[] kind : BUSINESS) {
			JSONObject fun = s.store().get("functions", kind[2]);
			for (JSONObject rec : s.store().find(kind[0], "uid", uid)) {
				long t = rec.optLong(kind[1]);
				if ((rec.optString("location").length() > 0 || rec.optDouble("lat", 0) != 0) && fmt("yyyyMMdd", t).equals(day)) {
					ret.add(new JSONObject().put("id", rec.getString("id")).put("type", kind[0]).put("fun_id", kind[2])
							.put("name", fun == null ? "" : fun.optString("name")).put("time", t));
				}
			}
		}
		return ret;
	}

	/** Asks a user's phone for its position (IM "locate"); the one who asked hears from that user's id that it began ("locatestart"). */
	static void ask(XmppServer im, String uid, String asker) throws Exception {
		im.sendNotice(uid, "locate", null, new JSONObject().put("id", asker).toString(), null);
		im.sendNotice(uid, asker, "locatestart", null, "", null);
	}

	/**
	 * A person's last position and status: in the distribution (type "2") "1" in-line when uploaded
	 * within 30 minutes, else "2" offline (its type "1" with a last position, "2" without), "3" no
	 * task (type "6", no location task) when the role's location upload is off; in the at-work review (type "1") "1"
	 * at work, "2" off work (outside the fence now), "3" exception (no recent position).
	 */
	static JSONObject status(StubServer s, String uid, String type) throws Exception {
		JSONObject u = s.store().require("users", uid), last = null;
		for (JSONObject p : s.store().find("locus_points", "uid", uid)) {
			last = last == null || p.getLong("time") >= last.getLong("time") ? p : last;
		}
		JSONObject jo = AccountArea.userSummary(u, s);
		boolean inline = last != null && System.currentTimeMillis() / 1000 - last.getLong("time") < 1800;
		boolean out = false;
		for (JSONObject o : s.store().find("locus_offduty", "uid", uid)) {
			out |= o.optLong("back_ts") == 0;
		}
		JSONObject role = s.store().get("roles", u.optString("role_id"));
		boolean noTask = role != null && role.optInt("loc_auth") == 0; // no location task: upload is off for the role
		String status = "1".equals(type) ? (!inline ? "3" : out ? "2" : "1") : noTask ? "3" : inline ? "1" : "2";
		jo.put("status", status).put("type", noTask ? "6" : inline ? last.optString("location_type") : last != null ? "1" : "2");
		if (last != null) {
			jo.put("lat", last.optDouble("lat")).put("lng", last.optDouble("lng")).put("acc", (int)last.optDouble("acc", 0))
					.put("location", last.optString("location")).put("time", last.getLong("time"));
		}
		return jo;
	}

	/** The user's positions of a day (yyyyMMdd, as the app sends it; null for all days), in time order. */
	static List<JSONObject> day(StubServer s, String uid, String day) throws Exception {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject p : s.store().find("locus_points", "uid", uid)) {
			if (day == null || fmt("yyyyMMdd", p.getLong("time")).equals(day)) {
				ret.add(p);
			}
		}
		sort(ret);
		return ret;
	}

	/** Sorts records by their time. */
	static void sort(List<JSONObject> list) {
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("time"), b.optLong("time"));
			}
		});
	}

	/** The length of a track in kilometres. */
	static double km(List<JSONObject> points) {
		double sum = 0;
		for (int i = 1; i < points.size(); i++) {
			JSONObject a = points.get(i - 1), b = points.get(i);
			double dLat = Math.toRadians(b.optDouble("lat") - a.optDouble("lat"));
			double dLng = Math.toRadians(b.optDouble("lng") - a.optDouble("lng")) * Math.cos(Math.toRadians(a.optDouble("lat")));
			sum += 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
		}
		return sum;
	}

	static String fmt(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}
}

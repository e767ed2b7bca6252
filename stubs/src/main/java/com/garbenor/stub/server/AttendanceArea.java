package com.garbenor.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): the attendance paths. Shifts ("shifts": name, type "1"
 * fixed, times[] of seconds since midnight or -1, or start/end "09:00"; is_loc "1" refuses punches
 * outside the sites) and sites ("sites": lat, lng, radius in m) come from the seed files; punches
 * are stored as "att_punches" with the status worked out from the shift's times, the company's
 * late and early minutes ("att_rules") and the sites' ranges. Seeded from attendance.json.
 */
public class AttendanceArea {

	static final int NotInArea = 11004;
	// the month summary's columns: status id and name
	static final String[][] STATUS = {{"1", "正常"}, {"5", "迟到"}, {"4", "早退"}, {"3", "未打卡"}, {"2", "时间异常"}, {"7", "位置异常"}};

	public static void register(StubServer server) {
		server.seed("attendance.json");
		String p = "/attendance/attendance/";
		server.route(p + "clockinparam", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONArray classes = new JSONArray();
				for (JSONObject c : s.store().find("shifts", "com_id", me.optString("com_id"))) {
					classes.put(shift(c, s));
				}
				JSONObject rules = rules(me, s);
				JSONObject jo = new JSONObject().put("classes", classes)
						.put("late_time", rules.optInt("late_time")).put("early_time", rules.optInt("early_time"));
				List<JSONObject> round = round(me.getString("id"), s);
				if (!round.isEmpty()) {
					JSONObject clockin = shift(s.store().require("shifts", round.get(0).getString("classes_id")), s);
					JSONArray detail = new JSONArray();
					for (JSONObject pu : round) {
						detail.put(new JSONObject().put("type", pu.get("type")).put("time", pu.get("time"))
								.put("lat", pu.get("lat")).put("lng", pu.get("lng")));
					}
					jo.put("clockin", clockin.put("detail", detail));
				}
				return jo;
			}
		});
		server.route(p + "presencepoint", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray place = new JSONArray();
				for (JSONObject site : sites(s.store().require("shifts", r.require("classes_id")), s)) {
					place.put(new JSONObject().put("lat", site.get("lat")).put("lng", site.get("lng"))
							.put("range", site.get("radius")));
				}
				return new JSONObject().put("place", place);
			}
		});
		server.route(p + "check", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String msg = checkOrder(AccountArea.currentUser(r, s), r, s);
				return new JSONObject().put("can", msg == null).put("msg", msg == null ? "" : msg);
			}
		});
		server.route(p + "clockin", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return clockin(r, s);
			}
		});
		server.route(p + "explain", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject punch = s.store().require("att_punches", r.require("id"));
				if (!punch.getString("uid").equals(AccountArea.currentUser(r, s).getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "not your punch");
				}
				punch.put("explain", r.get("explain", ""));
				return new JSONObject();
			}
		});
		server.route(p + "dayuserdetail", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject u = s.store().require("users", r.get("uid", AccountArea.currentUser(r, s).getString("id")));
				JSONArray list = new JSONArray();
				for (JSONObject pu : punches(u.getString("id"), day(Long.parseLong(r.require("day_time"))), s)) {
					JSONObject c = s.store().require("shifts", pu.getString("classes_id"));
					list.put(new JSONObject(pu.toString()).put("checkin_time", pu.get("time"))
							.put("classes_name", c.optString("name")).put("uname", u.optString("name")));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route(p + "monthuserdetail", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject u = s.store().require("users", r.get("uid", AccountArea.currentUser(r, s).getString("id")));
				String month = r.require("month");
				int[] counts = new int[STATUS.length];
				JSONArray list = new JSONArray();
				int longest = 0;
				for (String day : days(month)) {
					JSONArray classes = classDays(u, day, null, s);
					if (classes.length() > 0) {
						longest = Math.max(longest, classes.length());
						count(classes, counts);
						list.put(new JSONObject().put("day", String.valueOf(Integer.parseInt(day.substring(6))))
								.put("clockin_type", normal(classes) ? "1" : "2").put("is_leave", false).put("classes", classes));
					}
				}
				JSONArray stat = new JSONArray();
				for (int i = 0; i < STATUS.length; i++) {
					stat.put(new JSONObject().put("type", STATUS[i][0]).put("name", STATUS[i][1]).put("num", counts[i])
							.put("color", i == 0 ? "52b55c" : "f08a3c"));
				}
				return new JSONObject().put("list", list).put("longest", longest).put("stat", stat);
			}
		});
		Handler team = new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String day = day(Long.parseLong(r.require("day_time")));
				String classId = r.get("classes_id", null);
				String status = r.get("status", "");
				Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
				int longest = 0;
				int num = 0;
				for (JSONObject u : team(r, s)) {
					JSONArray classes = classDays(u, day, classId, s);
					boolean none = classes.length() == 0;
					if ("1".equals(r.get("no_work_presence")) && !none || status.length() > 0
							&& !(none ? "3".equals(status) : has(classes, status))) {
						continue;
					}
					longest = Math.max(longest, classes.length());
					num++;
					group(groups, u, s).put(new JSONObject().put("uid", u.getString("id")).put("uname", u.optString("name"))
							.put("status", !none && normal(classes) ? "1" : "2").put("is_leave", false).put("classes", classes));
				}
				JSONObject c = classId == null ? null : s.store().get("shifts", classId);
				return new JSONObject().put("items", items(groups)).put("longest", longest).put("num", num)
						.put("name", c == null ? "" : c.optString("name"));
			}
		};
		server.route(p + "daydetail", team);
		server.route(p + "classesdetail", team);
		server.route(p + "monthdetail", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String month = r.require("month");
				String status = r.get("status", "");
				JSONArray head = new JSONArray();
				int col = -1;
				for (int i = 0; i < STATUS.length; i++) {
					head.put(STATUS[i][1]);
					col = STATUS[i][0].equals(status) ? i : col;
				}
				Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
				for (JSONObject u : team(r, s)) {
					int[] counts = new int[STATUS.length];
					for (String day : days(month)) {
						count(classDays(u, day, null, s), counts);
					}
					if (status.length() == 0 || col >= 0 && counts[col] > 0) {
						JSONArray data = new JSONArray();
						for (int n : counts) {
							data.put(String.valueOf(n));
						}
						group(groups, u, s).put(new JSONObject().put("uid", u.getString("id"))
								.put("uname", u.optString("name")).put("data", data));
					}
				}
				return new JSONObject().put("items", items(groups)).put("head", head);
			}
		});
	}

	/** The reminder times of the login reply: the next on-work ("1") and off-work ("2") times. */
	public static JSONObject nextTimes(JSONObject user, StubServer s) throws Exception {
		JSONObject jo = new JSONObject();
		long now = System.currentTimeMillis() / 1000;
		for (String type : new String[] {"1", "2"}) {
			List<Long> at = new ArrayList<Long>();
			for (JSONObject c : s.store().find("shifts", "com_id", user.optString("com_id"))) {
				JSONArray times = times(c);
				for (int i = 0; i < times.length(); i++) {
					long t = dayStart(now) + times.getJSONObject(i).getInt("time");
					if (type.equals(times.getJSONObject(i).getString("type")) && times.getJSONObject(i).getInt("time") >= 0) {
						at.add(t > now + 360 ? t : t + 86400);
					}
				}
			}
			Collections.sort(at);
			jo.put(type, new JSONArray(at));
		}
		return jo;
	}

	static JSONObject clockin(Request r, StubServer s) throws Exception {
		JSONObject me = AccountArea.currentUser(r, s);
		String msg = checkOrder(me, r, s);
		if (msg != null) {
			throw new ServerError(ServerError.BadParam, msg);
		}
		JSONObject c = s.store().require("shifts", r.require("classes_id"));
		String type = r.require("type");
		double lat = Double.parseDouble(r.get("lat", "0"));
		double lng = Double.parseDouble(r.get("lng", "0"));
		boolean in = sites(c, s).isEmpty();
		for (JSONObject site : sites(c, s)) {
			in |= distance(lat, lng, site.getDouble("lat"), site.getDouble("lng")) <= site.getDouble("radius");
		}
		if (!in && "1".equals(c.optString("is_loc", "1"))) {
			throw new ServerError(NotInArea, "not in the attendance area");
		}
		long now = System.currentTimeMillis() / 1000;
		List<JSONObject> round = round(me.getString("id"), s);
		JSONArray times = times(c);
		int slot = times.getJSONObject(round.size() % times.length()).getInt("time");
		int sod = (int)(now - dayStart(now));
		JSONObject rules = rules(me, s);
		int dis = "1".equals(type) ? sod - slot : slot - sod;
		int limit = 60 * rules.optInt("1".equals(type) ? "late_time" : "early_time");
		JSONArray status = new JSONArray();
		if (slot >= 0 && ("1".equals(type) || "2".equals(type)) && dis > 0) {
			status.put(dis > limit ? "2" : "1".equals(type) ? "5" : "4");
		}
		if (!in) {
			status.put("7");
		}
		if (status.length() == 0) {
			status.put("1");
		}
		JSONObject punch = new JSONObject().put("uid", me.getString("id")).put("classes_id", c.getString("id"))
				.put("type", type).put("time", now).put("day", day(now)).put("lat", lat).put("lng", lng)
				.put("location", r.get("location", "")).put("pics", new JSONArray(r.get("pics", "[]")))
				.put("explain", "").put("status", status);
		s.store().put("att_punches", punch);
		return new JSONObject().put("status", status.getString(0)).put("id", punch.getString("id"))
				.put("click_next_time_new", nextTimes(me, s));
	}

	/** Why the punch may not be made now (its shift or type out of turn), or null. */
	static String checkOrder(JSONObject me, Request r, StubServer s) throws Exception {
		JSONObject c = s.store().require("shifts", r.require("classes_id"));
		List<JSONObject> round = round(me.getString("id"), s);
		if (!round.isEmpty() && !round.get(0).getString("classes_id").equals(c.getString("id"))) {
			return "请先完成当前班次的打卡";
		}
		String type = r.require("type");
		if (("1".equals(type) || "2".equals(type))
				&& !type.equals(times(c).getJSONObject(round.size() % times(c).length()).getString("type"))) {
			return "1".equals(type) ? "您已打上班卡，请打下班卡" : "您还没有打上班卡";
		}
		return null;
	}

	/** A shift as the app reads one: id, name, type, is_loc and times. */
	static JSONObject shift(JSONObject c, StubServer s) throws Exception {
		return new JSONObject().put("id", c.getString("id")).put("name", c.optString("name"))
				.put("type", c.optString("type", "1")).put("is_loc", c.optString("is_loc", "1")).put("times", times(c));
	}

	static JSONArray times(JSONObject c) throws Exception {
		if (c.has("times")) {
			return c.getJSONArray("times");
		}
		JSONArray ja = new JSONArray();
		String[] ends = {c.optString("start"), c.optString("end")};
		for (int i = 0; i < 2; i++) {
			String[] hm = ends[i].split(":");
			ja.put(new JSONObject().put("type", String.valueOf(i + 1))
					.put("time", Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60));
		}
		return ja;
	}

	/** The shift's sites ("site_ids"), all the company's sites when it names none. */
	static List<JSONObject> sites(JSONObject c, StubServer s) {
		JSONArray ids = c.optJSONArray("site_ids");
		if (ids == null) {
			return s.store().find("sites", "com_id", c.optString("com_id"));
		}
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			ret.add(s.store().require("sites", ids.optString(i)));
		}
		return ret;
	}

	static JSONObject rules(JSONObject me, StubServer s) {
		JSONObject rules = s.store().get("att_rules", me.optString("com_id"));
		return rules == null ? new JSONObject() : rules;
	}

	static List<JSONObject> punches(String uid, String day, StubServer s) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject pu : s.store().find("att_punches", "uid", uid)) {
			if (day.equals(pu.optString("day"))) {
				ret.add(pu);
			}
		}
		return ret;
	}

	/** Today's punches of the shift in progress: those after its last complete round. */
	static List<JSONObject> round(String uid, StubServer s) throws Exception {
		List<JSONObject> today = punches(uid, day(System.currentTimeMillis() / 1000), s);
		if (today.isEmpty()) {
			return today;
		}
		String cid = today.get(today.size() - 1).getString("classes_id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject pu : today) {
			if (cid.equals(pu.getString("classes_id"))) {
				mine.add(pu);
			}
		}
		int n = mine.size() % times(s.store().require("shifts", cid)).length();
		return mine.subList(mine.size() - n, mine.size());
	}

	/** One entry per shift punched that day: name, type and the status ids of its punches. */
	static JSONArray classDays(JSONObject u, String day, String classId, StubServer s) throws Exception {
		Map<String, JSONArray> byClass = new LinkedHashMap<String, JSONArray>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject pu : punches(u.getString("id"), day, s)) {
			String cid = pu.getString("classes_id");
			if (classId != null && !classId.equals(cid)) {
				continue;
			}
			JSONArray st = byClass.containsKey(cid) ? byClass.get(cid) : new JSONArray();
			byClass.put(cid, st);
			counts.put(cid, counts.containsKey(cid) ? counts.get(cid) + 1 : 1);
			JSONArray ps = pu.getJSONArray("status");
			for (int i = 0; i < ps.length(); i++) {
				if (!"1".equals(ps.getString(i)) && !has(st, ps.getString(i))) {
					st.put(ps.getString(i));
				}
			}
		}
		JSONArray ret = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byClass.entrySet()) {
			JSONObject c = s.store().require("shifts", e.getKey());
			JSONArray st = e.getValue();
			if (day.compareTo(day(System.currentTimeMillis() / 1000)) < 0 && counts.get(e.getKey()) % times(c).length() != 0) {
				st.put("3");
			}
			ret.put(new JSONObject().put("name", c.optString("name")).put("type", c.optString("type", "1"))
					.put("status", st.length() == 0 ? new JSONArray().put("1") : st));
		}
		return ret;
	}

	static boolean has(JSONArray ja, String v) {
		for (int i = 0; i < ja.length(); i++) {
			Object o = ja.opt(i);
			if (o instanceof JSONObject ? has(((JSONObject)o).optJSONArray("status"), v) : v.equals(String.valueOf(o))) {
				return true;
			}
		}
		return false;
	}

	static boolean normal(JSONArray classes) {
		for (String[] st : STATUS) {
			if (!"1".equals(st[0]) && has(classes, st[0])) {
				return false;
			}
		}
		return true;
	}

	static void count(JSONArray classes, int[] counts) {
		for (int i = 0; i < STATUS.length; i++) {
			for (int j = 0; j < classes.length(); j++) {
				counts[i] += has(classes.optJSONObject(j).optJSONArray("status"), STATUS[i][0]) ? 1 : 0;
			}
		}
	}

	/** The users the requester sees (all for a manager, else self and subordinates), filtered. */
	static List<JSONObject> team(Request r, StubServer s) {
		JSONObject me = AccountArea.currentUser(r, s);
		JSONObject role = s.store().get("roles", me.optString("role_id"));
		List<JSONObject> all = role != null && role.optBoolean("is_manage")
				? s.store().find("users", "com_id", me.optString("com_id")) : FormsArea.subordinates(me, s);
		if (!all.contains(me)) {
			all.add(0, me);
		}
		String uids = "," + r.get("uid_ids", "") + ",";
		String depts = "," + r.get("dept_ids", "") + ",";
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject u : all) {
			if (uids.length() + depts.length() == 4 || uids.contains("," + u.optString("id") + ",")
					|| depts.contains("," + u.optString("dept_id") + ",")) {
				ret.add(u);
			}
		}
		return ret;
	}

	static JSONArray group(Map<String, JSONObject> groups, JSONObject u, StubServer s) throws Exception {
		JSONObject dept = s.store().get("departments", u.optString("dept_id"));
		String name = dept == null ? "" : dept.optString("name");
		if (!groups.containsKey(name)) {
			groups.put(name, new JSONObject().put("name", name).put("lists", new JSONArray()));
		}
		return groups.get(name).getJSONArray("lists");
	}

	static JSONArray items(Map<String, JSONObject> groups) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject g : groups.values()) {
			items.put(g.put("num", String.valueOf(g.getJSONArray("lists").length())));
		}
		return items;
	}

	static long dayStart(long sec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(sec * 1000);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() / 1000;
	}

	static String day(long sec) {
		return new SimpleDateFormat("yyyyMMdd").format(sec * 1000);
	}

	/** The days of a month given as yyyyMM. */
	static List<String> days(String month) throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new SimpleDateFormat("yyyyMM").parse(month));
		List<String> ret = new ArrayList<String>();
		for (int m = cal.get(Calendar.MONTH); cal.get(Calendar.MONTH) == m; cal.add(Calendar.DATE, 1)) {
			ret.add(day(cal.getTimeInMillis() / 1000));
		}
		return ret;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

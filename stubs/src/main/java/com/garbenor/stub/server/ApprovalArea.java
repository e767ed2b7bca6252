package com.garbenor.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garbenor.stub.xmpp.XmppServer;

/**
 * Stand-in for the company server (stubs/): the approval paths of leave (/leave, fun 2), travel
 * (/travel, 3), expense (/cost, 6) and reimbursement (/restitution, 7); a new request's card goes to
 * its first approver in chat. A request is a record of
 * kind "approval_{fun}";
 * its process_list holds the approver steps (status "1" agreed, "2" waiting, "3" refused), without
 * the submitter. Types are FormsArea's (P/gettype); the system field definitions of the forms
 * (required, used) are in approval.json.
 */
public class ApprovalArea {

	private static final int PageSize = 20;

	public static void register(final StubServer server) {
		server.seed("approval.json");
		register(server, "/leave", "2", false, "askleavelink");
		register(server, "/travel", "3", false, "travellink");
		register(server, "/cost", "6", false, "applyfeeslink");
		register(server, "/restitution", "7", true, "reimbursementlink");
	}

	private static void register(StubServer server, final String p, final String fun, final boolean lines, final String card) {
		final String kind = "approval_" + fun;
		Handler save = new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				String id = r.get("id", "");
				JSONObject rec;
				if (id.length() > 0) {
					rec = s.store().require(kind, id);
					if (!rec.optString("uid").equals(me.getString("id"))) {
						throw new ServerError(ServerError.NoAuth, "not your request");
					}
					if (!"3".equals(rec.optString("status")) && rec.optInt("editmode") != 1) {
						throw new ServerError(ServerError.NoAuth, "the request is being approved");
					}
				} else {
					rec = new JSONObject().put("uid", me.getString("id")).put("uname", me.optString("name"))
							.put("time_create", now()).put("is_del", 0).put("token", r.get("token", ""))
							.put("location", r.get("location", ""));
				}
				fill(rec, r, s, p, lines);
				s.store().put(kind, rec);
				if (id.length() == 0) {
					sendCard(s, rec, card);
				}
				return detail(rec, s, fun);
			}
		};
		server.route(p + (lines ? "/adds" : "/add"), save);
		server.route(p + "/update", save);
		server.route(p + (lines ? "/details" : "/detail"), new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				return detail(s.store().require(kind, r.require("id")), s, fun);
			}
		});
		server.route(p + "/del", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject rec = s.store().require(kind, r.require("id"));
				if (!rec.optString("uid").equals(me.getString("id"))) {
					throw new ServerError(ServerError.NoAuth, "not your request");
				}
				s.store().delete(kind, rec.getString("id"));
				return new JSONObject();
			}
		});
		server.route(p + "/approve", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return approve(AccountArea.currentUser(r, s), s.store().require(kind, r.require("id")), r, s);
			}
		});
		server.route(p + "/list", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return list(AccountArea.currentUser(r, s).getString("id"), s.store().list(kind), r, s);
			}
		});
	}

	/** A new request's card (body type card) goes from its submitter to its first approver by the IM stand-in. */
	private static void sendCard(StubServer s, JSONObject rec, String card) throws Exception {
		XmppServer im = XmppServer.forStore(s.store());
		if (im != null) {
			Map<String, String> a = new LinkedHashMap<String, String>();
			a.put("id", rec.getString("id"));
			a.put("status", rec.getString("status"));
			a.put("typename", rec.optString("typename"));
			a.put("applyinfo", rec.optString("explain"));
			im.sendChat(rec.getString("uid"), stepUser(rec.getJSONArray("process_list").getJSONObject(0)), card, rec.optString("explain"), a);
		}
	}

	/** Puts the sent values on the record: a new chain, status waiting, the type or lines. */
	private static void fill(JSONObject rec, Request r, StubServer s, String p, boolean lines) throws Exception {
		String[] ids = r.get("approval_id", "").split(",");
		String[] names = r.get("approval_name", "").split(",");
		JSONArray chain = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].length() > 0) {
				chain.put(step(ids[i], i < names.length ? names[i] : null, s));
			}
		}
		if (chain.length() == 0) {
			throw new ServerError(ServerError.BadParam, "missing parameter: approval_id");
		}
		for (String key : r.params.keySet()) {
			if (!AccountArea.isCommonParam(key) && !key.startsWith("approval_") && !key.equals("id")
					&& !key.equals("data") && !key.equals("pics") && !key.equals("token") && !key.equals("location")) {
				rec.put(key, r.get(key));
			}
		}
		if (lines) {
			JSONArray data = new JSONArray(r.require("data"));
			JSONArray out = new JSONArray();
			double total = 0;
			for (int i = 0; i < data.length(); i++) {
				JSONObject in = data.getJSONObject(i);
				String type = in.optString("type_id", in.optString("type"));
				out.put(new JSONObject().put("type", type).put("typename", typeName(s, p, type))
						.put("cost", in.optString("cost")).put("explain", in.optString("explain"))
						.put("pics", pics(in.opt("pics"))).put("ext_field", new JSONArray()));
				total += Double.parseDouble(in.optString("cost", "0"));
			}
			rec.put("data", out).put("cost", String.valueOf(total));
		} else {
			String type = r.require("type_id");
			rec.put("type", type).put("typename", typeName(s, p, type)).put("pics", pics(r.get("pics")));
		}
		rec.put("status", "2").put("editmode", 1).put("process_list", chain).put("time_modified", now());
	}

	/** The name of a type that P/gettype lists (FormsArea's item_types). */
	private static String typeName(StubServer s, String p, String type) {
		JSONObject t = s.store().get("item_types", type);
		if (t == null || !(p + "/gettype").equals(t.optString("path"))) {
			throw new ServerError(ServerError.BadParam, "no such type: " + type);
		}
		return t.optString("name");
	}

	private static JSONArray pics(Object v) throws Exception {
		if (v instanceof JSONArray) {
			return (JSONArray)v;
		}
		String str = v == null ? "" : v.toString().trim();
		if (str.startsWith("[")) {
			return new JSONArray(str);
		}
		JSONArray ja = new JSONArray();
		for (String u : str.split(",")) {
			if (u.length() > 0) {
				ja.put(u);
			}
		}
		return ja;
	}

	private static JSONObject step(String uid, String name, StubServer s) throws Exception {
		JSONObject u = s.store().require("users", uid);
		JSONObject user = new JSONObject().put("id", uid).put("name", name == null || name.length() == 0 ? u.optString("name") : name);
		return new JSONObject().put("user", new JSONArray().put(user)).put("status", "2").put("remark", "").put("time", 0);
	}

	private static String stepUser(JSONObject step) {
		JSONArray users = step.optJSONArray("user");
		return users == null || users.length() == 0 ? "" : users.optJSONObject(users.length() - 1).optString("id");
	}

	private static JSONObject firstWaiting(JSONArray chain) {
		for (int i = 0; i < chain.length(); i++) {
			if ("2".equals(chain.optJSONObject(i).optString("status"))) {
				return chain.optJSONObject(i);
			}
		}
		return null;
	}

	/** type 1 agree, 2 refuse (by the waiting approver), 3 the previous approver changes the next. */
	private static synchronized JSONObject approve(JSONObject me, JSONObject rec, Request r, StubServer s) throws Exception {
		String uid = me.getString("id");
		String type = r.require("type");
		String next = r.get("approval_id", "");
		JSONArray chain = rec.getJSONArray("process_list");
		if (!"2".equals(rec.optString("status"))) {
			throw new ServerError(ServerError.NoAuth, "the request is closed");
		}
		if ("3".equals(type)) {
			int n = chain.length();
			JSONObject prev = n > 1 ? chain.getJSONObject(n - 2) : null;
			if (prev == null || !uid.equals(stepUser(prev)) || rec.optInt("editmode") != 2) {
				throw new ServerError(ServerError.NoAuth, "you cannot change the next approver");
			}
			chain.remove(n - 1);
			if (next.length() > 0) {
				chain.put(step(next, r.get("approval_name"), s));
			} else {
				rec.put("status", "1").put("editmode", 0);
			}
		} else {
			JSONObject step = firstWaiting(chain);
			if (step == null || !uid.equals(stepUser(step))) {
				throw new ServerError(ServerError.NoAuth, "not waiting for your approval");
			}
			step.put("remark", r.get("approve_remark", "")).put("time", now());
			if ("2".equals(type)) {
				step.put("status", "3");
				rec.put("status", "3").put("editmode", 0);
			} else if ("1".equals(type)) {
				step.put("status", "1");
				if (next.length() > 0) {
					chain.put(step(next, r.get("approval_name"), s));
					rec.put("editmode", 2);
				} else {
					rec.put("editmode", 0);
					if (step == chain.getJSONObject(chain.length() - 1)) {
						rec.put("status", "1");
					}
				}
			} else {
				throw new ServerError(ServerError.BadParam, "bad type: " + type);
			}
		}
		rec.put("time_modified", now()).put("approve_remark", r.get("approve_remark", ""));
		return new JSONObject(rec.toString());
	}

	private static boolean inChain(JSONObject rec, String uid) {
		JSONArray chain = rec.optJSONArray("process_list");
		for (int i = 0; chain != null && i < chain.length(); i++) {
			if (uid.equals(stepUser(chain.optJSONObject(i)))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject list(String me, List<JSONObject> all, Request r, StubServer s) throws Exception {
		String view = r.get("view_type", "1");
		String status = r.get("status", "0");
		long from = Long.parseLong(r.get("time_start", "0"));
		long to = Long.parseLong(r.get("time_end", "0"));
		// uid: the chosen users, "-1" everyone, "0" the sender's subordinates
		String uids = "," + r.get("uid", "-1") + ",";
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject rec : all) {
			String owner = rec.optString("uid");
			JSONObject waiting = firstWaiting(rec.getJSONArray("process_list"));
			boolean seen = "3".equals(view) ? owner.equals(me)
					: "2".equals(view) ? "2".equals(rec.optString("status")) && waiting != null && me.equals(stepUser(waiting))
					: owner.equals(me) || inChain(rec, me)
							|| me.equals(s.store().require("users", owner).optString("leader_id"));
			long t = rec.optLong("time_create");
			if (seen && ("0".equals(status) || status.equals(rec.optString("status")))
					&& (from <= 0 || t >= from) && (to <= 0 || t <= to)
					&& (uids.equals(",-1,") || uids.contains("," + owner + ",")
							|| uids.equals(",0,") && me.equals(s.store().require("users", owner).optString("leader_id")))) {
				found.add(rec);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time_modified"), a.optLong("time_modified"));
			}
		});
		int offset = Integer.parseInt(r.get("offset", "0"));
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + PageSize; i++) {
			list.put(found.get(i));
		}
		int end = offset + list.length();
		return new JSONObject().put("list", list).put("offset", String.valueOf(end)).put("hasmore", end < found.size() ? 1 : 0);
	}

	/** The record with its form's field definitions and the company's route steps. */
	private static JSONObject detail(JSONObject rec, StubServer s, String fun) throws Exception {
		JSONObject jo = new JSONObject(rec.toString());
		JSONArray ext = FormsArea.extFields(fun, rec, s);
		JSONArray det = new JSONArray();
		JSONArray chain = rec.getJSONArray("process_list");
		for (int i = 0; i < chain.length(); i++) {
			det.put(new JSONObject().put("user", chain.getJSONObject(i).getJSONArray("user")));
		}
		return jo.put("ext_field", ext).put("process_det", det.put(new JSONObject().put("user", new JSONArray())));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}

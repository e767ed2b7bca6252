package com.garbenor.stub.server;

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
		// a form filled offline: kept under the user and its local id, so a second upload replaces it
		server.route("/offline/upload", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject role = s.store().get("roles", me.optString("role_id"));
				if (role == null || !AccountArea.contains(role.optJSONArray("funs"), r.require("fun_id"))) {
					throw new ServerError(ServerError.NoAuth, "no right to this function");
				}
				JSONObject jo = new JSONObject();
				for (String key : r.params.keySet()) {
					if (!AccountArea.isCommonParam(key)) {
						jo.put(key, r.get(key));
					}
				}
				jo.put("local_id", r.require("id"));
				jo.put("id", me.getString("id") + "_" + r.get("id"));
				jo.put("uid", me.getString("id"));
				return new JSONObject().put("id", s.store().put("offline_uploads", jo));
			}
		});
		server.route("/manage/report", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				manager(r, s);
				return new JSONObject().put("url", r.base + "/web/manage?user=" + r.get("user"));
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

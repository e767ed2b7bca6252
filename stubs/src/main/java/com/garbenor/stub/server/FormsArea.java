package com.garbenor.stub.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): the paths the functions' shared screens call: the
 * viewing right of a function, leaders and subordinates to pick, the type lists of the pickers,
 * a function's extra field definitions and draft locations.
 * Seeded from forms.json.
 */
public class FormsArea {

	public static void register(StubServer server) {
		server.seed("forms.json");
		// 0 none (the role lacks the function), 1 all (manager), 2 subordinates (a leader), 3 own
		server.route("/index/getauth", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject role = s.store().get("roles", me.optString("role_id"));
				int type = 3;
				if (role == null || !AccountArea.contains(role.optJSONArray("funs"), r.require("fun_id"))) {
					type = 0;
				} else if (role.optBoolean("is_manage")) {
					type = 1;
				} else if (!subordinates(me, s).isEmpty()) {
					type = 2;
				}
				return new JSONObject().put("view_type", type);
			}
		});
		// the user's leaders, nearest first
		server.route("/index/leader", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject u = AccountArea.currentUser(r, s);
				JSONArray list = new JSONArray();
				while ((u = s.store().get("users", u.optString("leader_id"))) != null && list.length() < 20) {
					list.put(AccountArea.userSummary(u, s));
				}
				return new JSONObject().put("leader", list);
			}
		});
		// the user's subordinates (all levels below), those of one department with "deptid"
		server.route("/index/subordinate", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String dept = r.get("deptid", "");
				JSONArray list = new JSONArray();
				for (JSONObject u : subordinates(AccountArea.currentUser(r, s), s)) {
					boolean lead = !s.store().find("users", "leader_id", u.getString("id")).isEmpty();
					if ((dept.length() == 0 || dept.equals(u.optString("dept_id")))
							&& (!"1".equals(r.get("only_lead")) || lead)) {
						list.put(AccountArea.userSummary(u, s));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/index/searchsubordinate", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				String key = r.get("key", "").toLowerCase();
				JSONArray list = new JSONArray();
				for (JSONObject u : subordinates(AccountArea.currentUser(r, s), s)) {
					if (u.optString("name").toLowerCase().contains(key)) {
						list.put(AccountArea.userSummary(u, s));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		// the pickers' lists: each "item_types" record names the path that lists it
		for (JSONObject type : server.store().list("item_types")) {
			server.route(type.optString("path"), new Handler() {
				@Override
				public JSONObject handle(Request r, StubServer s) throws Exception {
					AccountArea.currentUser(r, s);
					JSONArray list = new JSONArray();
					for (JSONObject t : s.store().find("item_types", "path", r.path)) {
						list.put(new JSONObject().put("id", t.getString("id")).put("name", t.optString("name")));
					}
					return new JSONObject().put("list", list);
				}
			});
		}
		server.route("/index/extfield", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				return new JSONObject().put("ext_field", extFields(r.require("fun_id"), null, s));
			}
		});
		// where a draft was saved: kept as a record
		server.route("/visit/draft", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject jo = new JSONObject(r.copyParams());
				jo.put("uid", AccountArea.currentUser(r, s).getString("id"));
				return new JSONObject().put("id", s.store().put("draft_visits", jo));
			}
		});
	}

	/** The users below the user, at all levels. */
	static List<JSONObject> subordinates(JSONObject user, StubServer s) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		List<String> ids = new ArrayList<String>();
		ids.add(user.optString("id"));
		for (int i = 0; i < ids.size() && i < 1000; i++) {
			for (JSONObject u : s.store().find("users", "leader_id", ids.get(i))) {
				if (!ids.contains(u.optString("id"))) {
					ids.add(u.optString("id"));
					ret.add(u);
				}
			}
		}
		return ret;
	}

	/**
	 * The extra fields of a function ("ext_fields" records), each with the value a record holds
	 * under its name ("val") when a record is given: what fill and detail screens read.
	 */
	public static JSONArray extFields(String funId, JSONObject record, StubServer s) throws Exception {
		JSONArray ret = new JSONArray();
		for (JSONObject f : s.store().find("ext_fields", "fun_id", funId)) {
			JSONObject jo = new JSONObject(f.toString());
			jo.remove("fun_id");
			jo.remove("id");
			if (record != null) {
				jo.put("val", record.optString(f.optString("name")));
			}
			ret.put(jo);
		}
		return ret;
	}
}

package com.garbenor.stub.server;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): the live-video paths. A live is a record of kind
 * "lives": status 1 while on air (its heart beating), 2 once ended with a recording (its file_id,
 * served back under /live/record/{file_id}.mp4 once the recording is stored there), 0 when ended
 * without one. The AV app of a company (live.json, kind "live_apps") gives the signs.
 */
public class LiveArea {

	public static void register(final StubServer server) {
		server.seed("live.json");
		server.route("/live/pre/getsign", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject app = s.store().require("live_apps", me.optString("com_id"));
				String uid = me.getString("id");
				return new JSONObject().put("sdkAppId", app.getLong("sdkAppId"))
						.put("accountType", app.optString("accountType")).put("appIdAt3rd", app.optString("appIdAt3rd"))
						.put("identifier", uid)
						.put("user_sig", AccountArea.md5(app.getLong("sdkAppId") + ":" + uid + ":" + me.optString("login_key")));
			}
		});
		server.route("/live/index/add", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				JSONObject live = new JSONObject().put("room_id", Integer.parseInt(r.require("room_id")))
						.put("uid", me.getString("id")).put("com_id", me.optString("com_id")).put("status", 1)
						.put("start_time", System.currentTimeMillis() / 1000).put("cover", "").put("url", "")
						.put("location", r.get("location", "")).put("lat", Double.parseDouble(r.get("lat", "0"))).put("lng", Double.parseDouble(r.get("lng", "0")));
				return new JSONObject().put("id", s.store().put("lives", live));
			}
		});
		server.route("/live/index/cover", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				ownLive(r, s).put("cover", r.require("cover"));
				return new JSONObject();
			}
		});
		server.route("/live/index/heartbeat", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject live = ownLive(r, s);
				if (live.optInt("status") != 1) {
					throw new ServerError(ServerError.NotFound, "the live has ended");
				}
				live.put("beat_time", System.currentTimeMillis() / 1000).put("is_back", r.get("is_back", "0"));
				return new JSONObject();
			}
		});
		server.route("/live/index/end", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject live = ownLive(r, s);
				String fileId = r.get("file_id", "");
				live.put("status", fileId.length() > 0 ? 2 : 0).put("end_time", System.currentTimeMillis() / 1000)
						.put("end_status", r.get("end_status", "0")).put("file_id", fileId)
						.put("url", fileId.length() > 0 ? r.base + "/live/record/" + fileId + ".mp4" : "");
				return new JSONObject();
			}
		});
		server.route("/live/index/detail", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				AccountArea.currentUser(r, s);
				return item(s.store().require("lives", r.require("id")), s);
			}
		});
		server.route("/live/index/list", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = AccountArea.currentUser(r, s);
				long now = System.currentTimeMillis() / 1000;
				for (JSONObject live : s.store().find("lives", "status", "1")) {
					// a live whose heart stopped beating a minute ago has ended, interrupted
					if (now - live.optLong("beat_time", live.optLong("start_time")) > 60) {
						live.put("status", 0).put("end_status", "1").put("end_time", now);
					}
				}
				List<JSONObject> lives = s.store().find("lives", "status", r.require("status"));
				Collections.sort(lives, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("start_time"), a.optLong("start_time"));
					}
				});
				JSONArray list = new JSONArray();
				for (JSONObject live : lives) {
					if (live.optString("com_id").equals(me.optString("com_id"))) {
						list.put(item(live, s));
					}
				}
				return new JSONObject().put("list", list).put("hasmore", 0);
			}
		});
	}

	/** The live the request names ("id"), which must be the sender's own. */
	private static JSONObject ownLive(Request r, StubServer s) {
		JSONObject live = s.store().require("lives", r.require("id"));
		if (!live.optString("uid").equals(AccountArea.currentUser(r, s).optString("id"))) {
			throw new ServerError(ServerError.NoAuth, "not your live");
		}
		return live;
	}

	/** A live as the lists read one, with its broadcaster as create_user. */
	private static JSONObject item(JSONObject live, StubServer s) throws Exception {
		JSONObject jo = new JSONObject(live.toString());
		jo.put("create_user", AccountArea.userSummary(s.store().require("users", live.getString("uid")), s));
		return jo;
	}
}

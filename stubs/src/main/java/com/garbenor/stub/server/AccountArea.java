package com.garbenor.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): the paths of start, login, profile, address book
 * membership, settings, update check, uploads and web pages, answered from the records.
 */
public class AccountArea {

	public static void register(final StubServer server) {
		server.route("/special/getapi", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject company = s.store().findFirst("companies", "name", r.require("com_name"));
				if (company == null) {
					throw new ServerError(ServerError.NoCompany, "company not found");
				}
				return serverInfo(company, r, s);
			}
		});
		server.route("/index/login", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return login(r, s);
			}
		});
		// the company's texts for the app's variables ("kehu" ...): none, so the app keeps its own
		server.route("/index/getLanguagePack", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject company = s.store().require("companies", currentUser(r, s).optString("com_id"));
				return new JSONObject().put("language_ver", company.optString("language_ver")).put("language_pack", new JSONObject());
			}
		});
		// the web pages' own login: a new key for the session of the user
		server.route("/index/weblogin", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				String loginKey = UUID.randomUUID().toString().replace("-", "");
				me.put("login_key", loginKey);
				return new JSONObject().put("login_key", loginKey);
			}
		});
		server.route("/index/userdetail", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				JSONObject user = s.store().require("users", r.require("id"));
				JSONObject jo = userSummary(user, s);
				jo.put("gender", user.optString("gender"));
				jo.put("dept_id", user.optString("dept_id"));
				jo.put("code", user.optString("code"));
				jo.put("phone", user.optString("phone"));
				jo.put("telephone", user.optString("telephone"));
				jo.put("is_mycontact", contains(me.optJSONArray("contacts"), user.getString("id")));
				return jo;
			}
		});
		server.route("/index/userleader", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				currentUser(r, s);
				JSONObject user = s.store().require("users", r.require("id"));
				JSONArray list = new JSONArray();
				JSONObject leader = s.store().get("users", user.optString("leader_id"));
				if (leader != null) {
					list.put(userSummary(leader, s).put("phone", leader.optString("phone")));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/addressbook/list", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				return contactList(currentUser(r, s), s);
			}
		});
		server.route("/addressbook/add", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				synchronized (me) {
					JSONArray contacts = contacts(me);
					for (String id : r.require("id").split(",")) {
						s.store().require("users", id);
						if (!contains(contacts, id) && !id.equals(me.getString("id"))) {
							contacts.put(id);
						}
					}
				}
				return contactList(me, s);
			}
		});
		server.route("/addressbook/del", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				String id = r.require("id");
				synchronized (me) {
					JSONArray contacts = contacts(me);
					JSONArray left = new JSONArray();
					for (int i = 0; i < contacts.length(); i++) {
						if (!id.equals(contacts.optString(i))) {
							left.put(contacts.optString(i));
						}
					}
					me.put("contacts", left);
				}
				return new JSONObject();
			}
		});
		server.route("/setting/modifypwd", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				String pwd = r.require("pwd");
				synchronized (me) {
					if (!md5(me.optString("password")).equalsIgnoreCase(r.require("oldpwd"))) {
						throw new ServerError(ServerError.WrongPassword, "the old password is wrong");
					}
					if (pwd.length() < 6) {
						throw new ServerError(ServerError.BadParam, "the password needs 6 or more characters");
					}
					me.put("password", pwd);
				}
				return new JSONObject();
			}
		});
		server.route("/setting/modifyavatar", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				me.put("avatar", r.require("avatar"));
				return new JSONObject().put("avatar", me.getString("avatar"));
			}
		});
		server.route("/setting/notify", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject me = currentUser(r, s);
				JSONObject notify = me.optJSONObject("notify");
				if (notify == null) {
					notify = new JSONObject();
					me.put("notify", notify);
				}
				for (String key : r.params.keySet()) {
					if (!isCommonParam(key)) {
						notify.put(key, r.get(key));
					}
				}
				return new JSONObject().put("notify", notify);
			}
		});
		server.route("/setting/safetypackages", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject jo : s.store().list("safety_software")) {
					list.put(jo.getString("package"));
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/setting/safetyconfig", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONArray installed = new JSONArray(r.get("safety_package", "[]"));
				JSONArray settings = new JSONArray();
				for (JSONObject jo : s.store().list("safety_settings")) {
					settings.put(safetyDetail(jo, r));
				}
				JSONArray software = new JSONArray();
				for (JSONObject jo : s.store().list("safety_software")) {
					if (contains(installed, jo.getString("package"))) {
						JSONArray steps = new JSONArray();
						JSONArray src = jo.optJSONArray("step");
						for (int i = 0; src != null && i < src.length(); i++) {
							steps.put(safetyDetail(src.getJSONObject(i), r));
						}
						software.put(new JSONObject().put("package", jo.getString("package")).put("step", steps));
					}
				}
				return new JSONObject().put("phone_set_list", settings).put("safety_list", software);
			}
		});
		server.route("/index/checkupdate", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				JSONObject release = s.store().require("releases", "android");
				// the version the client names, else the one its user's last login reported
				String client = r.get("ver", r.get("version", ""));
				JSONObject user = s.store().get("users", r.get("user"));
				if (client.length() == 0 && user != null) {
					client = user.optString("app_ver");
				}
				boolean newer = client.length() > 0 && compareVersion(release.getString("ver"), client) > 0;
				JSONObject jo = new JSONObject();
				jo.put("is_update", newer ? "1" : "0");
				jo.put("is_must", release.optString("is_must", "0"));
				jo.put("title", release.optString("title"));
				jo.put("content", release.optString("content"));
				jo.put("ver", release.getString("ver"));
				jo.put("url", r.base + release.optString("url"));
				jo.put("time", release.optLong("time"));
				return jo;
			}
		});
		// the seeded release's package (a small APK beside this class), served where its url points
		try (InputStream in = AccountArea.class.getResourceAsStream("release.apk")) {
			server.putFile(server.store().get("releases", "android").optString("url"),
					"application/vnd.android.package-archive", Request.readAll(in));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.route("/upload", new Handler() {
			@Override
			public JSONObject handle(Request r, StubServer s) throws Exception {
				if (r.files.isEmpty()) {
					throw new ServerError(ServerError.BadParam, "no file");
				}
				Request.UploadedFile file = r.files.values().iterator().next();
				String url = r.base + s.putFile(file);
				return new JSONObject().put("url", url).put("thumb_url", url);
			}
		});
		// A web page's address: each page record with a "path" answers that path with its url.
		for (JSONObject page : server.store().list("pages")) {
			final String id = page.optString("id");
			if (page.optString("path").length() > 0) {
				server.route(page.optString("path"), new Handler() {
					@Override
					public JSONObject handle(Request r, StubServer s) throws Exception {
						s.store().require("pages", id);
						return new JSONObject().put("url", r.base + "/web/" + id + "?user=" + r.get("user", ""));
					}
				});
			}
		}
	}

	/** The user that sent the request ("user", the id the login reply gave). */
	public static JSONObject currentUser(Request r, StubServer s) {
		JSONObject me = s.store().get("users", r.user());
		if (me == null) {
			throw new ServerError(ServerError.NotLogined, "not logged in");
		}
		return me;
	}

	static JSONObject login(Request r, StubServer s) throws Exception {
		String comId = r.require("com_id");
		s.store().require("companies", comId);
		JSONObject user = null;
		for (JSONObject u : s.store().find("users", "account", r.require("account"))) {
			if (comId.equals(u.optString("com_id"))) {
				user = u;
			}
		}
		if (user == null || !md5(user.optString("password")).equalsIgnoreCase(r.require("pwd"))) {
			throw new ServerError(ServerError.WrongPassword, "wrong user name or password");
		}
		JSONObject company = s.store().require("companies", comId);
		JSONObject role = s.store().get("roles", user.optString("role_id"));
		JSONArray funs = role == null ? new JSONArray() : role.optJSONArray("funs");
		String uid = user.getString("id");
		String loginKey = UUID.randomUUID().toString().replace("-", "");
		user.put("login_key", loginKey);
		user.put("app_ver", r.get("ver", ""));

		JSONObject jo = userSummary(user, s);
		jo.put("com_id", comId);
		jo.put("login_key", loginKey);
		jo.put("phone", user.optString("phone"));
		jo.put("gender", user.optString("gender"));
		jo.put("fun_list", funs);
		jo.put("fun_expire", new JSONArray());
		jo.put("fun_folder", funFolders(funs, s));
		jo.put("dept_root", company.optString("dept_root"));
		jo.put("loc_auth", role == null ? 0 : role.optInt("loc_auth"));
		jo.put("is_manage", role != null && role.optBoolean("is_manage"));
		jo.put("is_have_business", role != null && role.optBoolean("is_have_business"));
		jo.put("isleader", !s.store().find("users", "leader_id", uid).isEmpty());
		jo.put("is_open_daemon", false);
		// the patrol module: who may give tasks, and whether an incident must have a type
		jo.put("is_task_assign", role != null && role.optBoolean("is_manage"));
		jo.put("force_alarm_type", company.optInt("force_alarm_type"));
		jo.put("footer_fun_name", "");
		jo.put("inspection_max_id", 0);
		jo.put("language_ver", company.optString("language_ver"));
		jo.put("is_check_mock", company.optInt("is_check_mock"));
		jo.put("click_next_time_new", AttendanceArea.nextTimes(user, s));
		return jo;
	}

	/** The function grid: the folder records, each with only the functions the role grants. */
	static JSONArray funFolders(JSONArray funs, StubServer s) throws Exception {
		List<JSONObject> folders = s.store().list("fun_folders");
		Collections.sort(folders, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("order") - b.optInt("order");
			}
		});
		JSONArray ret = new JSONArray();
		for (JSONObject f : folders) {
			if (f.optInt("type") == 2) {
				JSONArray list = new JSONArray();
				JSONArray ids = f.optJSONArray("funs");
				for (int i = 0; ids != null && i < ids.length(); i++) {
					if (contains(funs, ids.getString(i))) {
						list.put(funItem(s.store().require("functions", ids.getString(i))));
					}
				}
				if (list.length() > 0) {
					ret.put(new JSONObject().put("type", 2).put("fun_id", f.getString("id"))
							.put("name", f.optString("name")).put("part_id", "").put("list", list));
				}
			} else if (contains(funs, f.optString("fun_id"))) {
				ret.put(funItem(s.store().require("functions", f.optString("fun_id"))).put("type", f.optInt("type")));
			}
		}
		return ret;
	}

	private static JSONObject funItem(JSONObject fun) throws Exception {
		return new JSONObject().put("fun_id", fun.getString("id")).put("name", fun.optString("name"))
				.put("part_id", fun.optString("part_id"));
	}

	/** Where the company's app finds its servers: this one, the IM stand-in and the file storage. */
	static JSONObject serverInfo(JSONObject company, Request r, StubServer s) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("com_id", company.getString("id"));
		jo.put("url", r.base);
		jo.put("imurl", s.getImHost());
		jo.put("import", s.getImPort());
		jo.put("oss_bucket", company.optString("oss_bucket"));
		jo.put("oss_endpoint", r.base + company.optString("oss_endpoint"));
		return jo;
	}

	/** A user as lists show one: "uid", name, department and duty, avatar. */
	public static JSONObject userSummary(JSONObject user, StubServer s) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("uid", user.getString("id"));
		jo.put("name", user.optString("name"));
		JSONObject dept = s.store().get("departments", user.optString("dept_id"));
		jo.put("dept_name", dept == null ? "" : dept.optString("name"));
		jo.put("duty_name", user.optString("duty_name"));
		jo.put("avatar", user.optString("avatar"));
		return jo;
	}

	static JSONObject contactList(JSONObject me, StubServer s) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray contacts = contacts(me);
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject u = s.store().get("users", contacts.optString(i));
			if (u != null) {
				list.put(userSummary(u, s));
			}
		}
		return new JSONObject().put("list", list);
	}

	private static JSONArray contacts(JSONObject me) throws Exception {
		JSONArray contacts = me.optJSONArray("contacts");
		if (contacts == null) {
			contacts = new JSONArray();
			me.put("contacts", contacts);
		}
		return contacts;
	}

	private static JSONObject safetyDetail(JSONObject jo, Request r) throws Exception {
		return new JSONObject().put("title", jo.optString("title")).put("desc", jo.optString("desc"))
				.put("content", r.base + "/web/" + jo.optString("page"));
	}

	public static boolean contains(JSONArray ja, String value) {
		for (int i = 0; ja != null && i < ja.length(); i++) {
			if (ja.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The values every request carries besides its own (added by the app's HTTP plugin). */
	public static boolean isCommonParam(String key) {
		return key.equals("user") || key.equals("com_id") || key.equals("login_sign") || key.equals("return_sql");
	}

	static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? parse(pa[i]) : 0;
			int y = i < pb.length ? parse(pb[i]) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Lower-case hex MD5, as the app sends passwords. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

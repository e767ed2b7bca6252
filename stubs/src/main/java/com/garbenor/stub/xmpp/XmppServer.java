package com.garbenor.stub.xmpp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.garbenor.stub.server.RecordStore;

/**
 * Stand-in for the company's IM server (stubs/): a small XMPP server on loopback, plain Java
 * sockets. It authenticates the users of the records (SASL PLAIN; the user is the record's "id"
 * or "account", the password its "password" or that password's hex MD5, as the app sends it), binds a resource, gives each user a roster of its
 * org groups (the departments from the root to its own, not flagged as group) and its group chats
 * (flagged group="true"), routes messages between users (kept for a user who is offline until it
 * logs in) and to the members of group chats and org groups, sends the company server's chat
 * messages (function cards, {@link #sendChat}), answers disco#items of a group with
 * its members, manages group chats (jabber:iq:group: create, add, rename, quit, delete), and
 * supports stream management (XEP-0198: enable, acks, resume).
 * <p>
 * JIDs: a user is id@domain, a group chat id@groupchat.domain, an org group (department)
 * id@org.domain, where domain is what the client's stream names. Group chats are records of the
 * kind "im_groups" ({id, name, admin, members: [user ids]}), so the company server stand-in can
 * create them too. Each routed message is kept as a record of the kind "im_history" ({from, to: a
 * user or group id, group, message: the stanza, time in seconds}) for the history the company
 * server stand-in serves.
 * <p>
 * Start: {@code new XmppServer(store).start(port)} beside the company server stand-in (its
 * RecordStore), or {@code main [port]} (default 5222) with the stand-in's seed file.
 */
public class XmppServer {

	public static final String GROUP_KIND = "im_groups";
	public static final String HISTORY_KIND = "im_history";
	private static final String NS_STREAM = "http://etherx.jabber.org/streams";
	private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String NS_SM = "urn:xmpp:sm:3";
	private static final String NS_ROSTER = "jabber:iq:roster";
	private static final String NS_DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	public static final String NS_GROUP = "jabber:iq:group";
	private static final String GROUPCHAT_PREFIX = "groupchat.";
	private static final String ORG_PREFIX = "org.";

	private final RecordStore mStore;
	private final List<Session> mSessions = new CopyOnWriteArrayList<Session>();
	private final Map<String, List<String>> mOffline = new HashMap<String, List<String>>();
	/** Stream management state of ended streams that may be resumed, by session id. */
	private final Map<String, Session> mResumable = new HashMap<String, Session>();
	private ServerSocket mServerSocket;
	private long mNextGroupId = 1;

	/** Users, departments and group chats are read from the store as they are at each request. */
	public XmppServer(RecordStore store) {
		mStore = store;
		BY_STORE.put(store, this);
	}

	private static final Map<RecordStore, XmppServer> BY_STORE = new java.util.WeakHashMap<RecordStore, XmppServer>();

	/** The IM server on these records, so the company server stand-in can push group changes; or null. */
	public static XmppServer forStore(RecordStore store) {
		return BY_STORE.get(store);
	}

	/** Seeded from the company server stand-in's seed file (users, departments). */
	public XmppServer() {
		this(seededStore());
	}

	private static RecordStore seededStore() {
		RecordStore store = new RecordStore();
		try {
			InputStream in = RecordStore.class.getResourceAsStream("seed.json");
			store.load(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("seed file of the server stand-in not readable", e);
		}
		return store;
	}

	public RecordStore store() {
		return mStore;
	}

	/** Listens on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
	public synchronized int start(int port) throws IOException {
		mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final ServerSocket serverSocket = mServerSocket;
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								new Session(socket).run();
							}
						}, "xmpp-session");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "xmpp-accept");
		accept.setDaemon(true);
		accept.start();
		return mServerSocket.getLocalPort();
	}

	public synchronized void stop() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : mSessions) {
			s.close();
		}
	}

	/** Starts the server: args[0] is the port (default 5222). Runs until the process ends. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		int bound = new XmppServer().start(port);
		System.out.println("XMPP server stand-in on 127.0.0.1:" + bound);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- records

	private JSONObject findUser(String name) {
		JSONObject user = mStore.get("users", name);
		return user != null ? user : mStore.findFirst("users", "account", name);
	}

	private String userName(String id) {
		JSONObject user = mStore.get("users", id);
		return user == null ? id : user.optString("name", id);
	}

	/** The departments from the root down to the user's own. */
	private List<JSONObject> orgGroupsOf(String userId) {
		LinkedList<JSONObject> path = new LinkedList<JSONObject>();
		JSONObject user = mStore.get("users", userId);
		JSONObject dept = user == null ? null : mStore.get("departments", user.optString("dept_id"));
		while (dept != null && path.size() < 32) {
			path.addFirst(dept);
			dept = mStore.get("departments", dept.optString("parent_id"));
		}
		return path;
	}

	/** Users of the department and of the departments below it. */
	private List<String> orgMembers(String deptId) {
		List<String> members = new ArrayList<String>();
		for (JSONObject user : mStore.list("users")) {
			for (JSONObject d : orgGroupsOf(user.optString("id"))) {
				if (deptId.equals(d.optString("id"))) {
					members.add(user.optString("id"));
					break;
				}
			}
		}
		return members;
	}

	private List<String> groupMembers(JSONObject group) {
		List<String> members = new ArrayList<String>();
		JSONArray ja = group.optJSONArray("members");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			members.add(ja.optString(i));
		}
		return members;
	}

	private List<JSONObject> groupsOf(String userId) {
		List<JSONObject> groups = new ArrayList<JSONObject>();
		for (JSONObject group : mStore.list(GROUP_KIND)) {
			if (groupMembers(group).contains(userId)) {
				groups.add(group);
			}
		}
		return groups;
	}

	private static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	/**
	 * Creates a group chat of the admin and the members; returns its record. Without a name it is
	 * named after its first members.
	 */
	public JSONObject createGroup(String admin, String name, List<String> members) {
		JSONObject group = new JSONObject();
		try {
			synchronized (this) {
				String id;
				do {
					id = "g" + (mNextGroupId++);
				} while (mStore.get(GROUP_KIND, id) != null);
				group.put("id", id);
			}
			group.put("name", name);
			group.put("admin", admin);
			JSONArray ja = new JSONArray();
			ja.put(admin);
			for (String m : members) {
				if (!m.equals(admin) && mStore.get("users", m) != null) {
					ja.put(m);
				}
			}
			group.put("members", ja);
			if (name == null || name.trim().length() == 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < ja.length() && i < 3; i++) {
					sb.append(i == 0 ? "" : ",").append(userName(ja.optString(i)));
				}
				group.put("name", sb.toString());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		mStore.put(GROUP_KIND, group);
		return group;
	}

	/**
	 * A roster push of the group chat's item to the online sessions of the given members; with
	 * subscription "remove" it takes the group out of their rosters. For a group the company
	 * server stand-in changed, too.
	 */
	public void pushGroup(JSONObject group, List<String> to, String subscription) {
		for (Session s : mSessions) {
			if (s.mResource != null && to.contains(s.mUserId)) {
				s.sendStanza("<iq type=\"set\" id=\"push" + UUID.randomUUID().toString().substring(0, 8) + "\" to=\""
						+ esc(s.mUserId + "@" + s.mDomain + "/" + s.mResource) + "\"><query xmlns=\"" + NS_ROSTER + "\">"
						+ s.groupItemXML(group, subscription) + "</query></iq>");
			}
		}
	}

	/** Sends a notice (an event of kind "notice") from the server to a user. */
	public void sendNotice(String toUserId, String type, String subtype, String content, Map<String, String> attributes) {
		sendNotice("system", toUserId, type, subtype, content, attributes);
	}

	/** Sends a notice (an event of kind "notice") from a user (or "system") to a user. */
	public void sendNotice(String fromUserId, String toUserId, String type, String subtype, String content, Map<String, String> attributes) {
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("kind", "notice");
		attrs.put("type", type);
		if (subtype != null) {
			attrs.put("subtype", subtype);
		}
		if (attributes != null) {
			attrs.putAll(attributes);
		}
		StringBuilder sb = new StringBuilder("<message type=\"chat\" from=\"").append(esc(fromUserId)).append("\" nick=\"")
				.append(esc(userName(fromUserId))).append("\"><event");
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
		}
		sb.append('>').append(esc(content == null ? "" : content)).append("</event></message>");
		deliver(toUserId, null, sb.toString());
	}

	/**
	 * A chat message from a user to a user, as the company server sends the function cards: the
	 * body has the given type (a message plugin's body type) and attributes; kept for history.
	 */
	public void sendChat(String fromUserId, String toUserId, String bodyType, String content, Map<String, String> bodyAttributes) {
		StringBuilder sb = new StringBuilder("<message type=\"chat\" from=\"").append(esc(fromUserId))
				.append("\" nick=\"").append(esc(userName(fromUserId))).append("\" time=\"")
				.append(System.currentTimeMillis()).append("\"><body type=\"").append(esc(bodyType)).append('"');
		for (Map.Entry<String, String> e : bodyAttributes.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue() == null ? "" : e.getValue())).append('"');
		}
		sb.append('>').append(esc(content == null ? "" : content)).append("</body></message>");
		archive(fromUserId, toUserId, false, sb.toString());
		deliver(toUserId, null, sb.toString());
	}

	/** Keeps a message for history: {from, to, group, message, time}. */
	private void archive(String from, String to, boolean group, String stanza) {
		try {
			JSONObject record = new JSONObject();
			record.put("from", from);
			record.put("to", to);
			record.put("group", group);
			record.put("message", stanza);
			record.put("time", System.currentTimeMillis() / 1000);
			mStore.put(HISTORY_KIND, record);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- routing

	/** Each session of the user gets the stanza (its to set), else it waits for the next login. */
	private void deliver(String userId, String domain, String stanzaWithoutTo) {
		boolean sent = false;
		for (Session s : mSessions) {
			if (userId.equals(s.mUserId) && s.mAvailable) {
				s.sendStanza(withTo(stanzaWithoutTo, userId + "@" + s.mDomain + "/" + s.mResource));
				sent = true;
			}
		}
		if (!sent) {
			synchronized (mOffline) {
				List<String> l = mOffline.get(userId);
				if (l == null) {
					l = new ArrayList<String>();
					mOffline.put(userId, l);
				}
				l.add(stanzaWithoutTo);
			}
		}
	}

	private static String withTo(String stanza, String to) {
		int space = stanza.indexOf(' ');
		int close = stanza.indexOf('>');
		int at = space > 0 && space < close ? space : close;
		return stanza.substring(0, at) + " to=\"" + esc(to) + "\"" + stanza.substring(at);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- sessions

	/** One client connection. */
	private class Session implements Runnable {
		private final Socket mSocket;
		private Writer mWriter;
		volatile String mUserId;
		volatile String mResource;
		volatile String mDomain = "localhost";
		volatile boolean mAvailable;
		private boolean mAuthenticated;
		// stream management
		private String mSmId;
		private boolean mSmEnabled;
		private long mInbound;
		private long mOutboundAcked;
		private final LinkedList<String> mUnacked = new LinkedList<String>();

		Session(Socket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			try {
				mWriter = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8));
				BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
				XmlPullParser parser = newParser(reader);
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.START_TAG) {
						if (parser.getDepth() == 1) {
							String to = attr(parser, "to");
							if (to != null) {
								mDomain = to;
							}
							openStream();
							continue;
						}
						El el = El.parse(parser);
						if (NS_SASL.equals(el.ns) && "auth".equals(el.name)) {
							if (authenticate(el.text)) {
								parser = newParser(reader);
							}
						} else if (NS_SM.equals(el.ns)) {
							handleSm(el);
						} else if ("iq".equals(el.name) || "message".equals(el.name) || "presence".equals(el.name)) {
							if (!mAuthenticated) {
								streamError("not-authorized");
								return;
							}
							if (mSmEnabled) {
								mInbound++;
							}
							handleStanza(el);
						}
					} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
						write("</stream:stream>");
						end(true);
						return;
					} else if (event == XmlPullParser.END_DOCUMENT) {
						end(false);
						return;
					}
				}
			} catch (Exception e) {
				end(false);
			}
		}

		private XmlPullParser newParser(BufferedReader reader) throws Exception {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(reader);
			return parser;
		}

		private void openStream() {
			StringBuilder sb = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"")
					.append(NS_STREAM).append("\" from=\"").append(esc(mDomain)).append("\" id=\"")
					.append(UUID.randomUUID()).append("\" version=\"1.0\"><stream:features>");
			if (!mAuthenticated) {
				sb.append("<mechanisms xmlns=\"").append(NS_SASL).append("\"><mechanism>PLAIN</mechanism></mechanisms>");
			} else {
				sb.append("<bind xmlns=\"").append(NS_BIND).append("\"/><sm xmlns=\"").append(NS_SM).append("\"/>");
			}
			sb.append("</stream:features>");
			write(sb.toString());
		}

		/** SASL PLAIN: authzid \0 authcid \0 password, plain or as the app sends it (hex MD5). */
		private boolean authenticate(String base64) {
			String[] parts;
			try {
				parts = new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8).split("\0", -1);
			} catch (IllegalArgumentException e) {
				parts = new String[0];
			}
			JSONObject user = parts.length == 3 ? findUser(parts[1]) : null;
			String password = user == null ? null : user.optString("password");
			if (password != null && (parts[2].equals(password) || parts[2].equalsIgnoreCase(md5(password)))) {
				mUserId = user.optString("id");
				mAuthenticated = true;
				write("<success xmlns=\"" + NS_SASL + "\"/>");
				return true;
			}
			write("<failure xmlns=\"" + NS_SASL + "\"><not-authorized/></failure>");
			return false;
		}

		private void handleStanza(El el) {
			String from = mUserId + "@" + mDomain + "/" + mResource;
			if ("iq".equals(el.name)) {
				handleIQ(el);
			} else if ("presence".equals(el.name)) {
				if ("unavailable".equals(el.attr("type"))) {
					mAvailable = false;
				} else if (!mAvailable) {
					mAvailable = true;
					List<String> waiting;
					synchronized (mOffline) {
						waiting = mOffline.remove(mUserId);
					}
					if (waiting != null) {
						for (String s : waiting) {
							sendStanza(withTo(s, from));
						}
					}
				}
			} else {
				routeMessage(el, from);
			}
		}

		private void routeMessage(El el, String from) {
			String to = el.attr("to");
			if (to == null) {
				return;
			}
			String local = to.indexOf('@') > 0 ? to.substring(0, to.indexOf('@')) : to;
			String domain = to.indexOf('@') > 0 ? to.substring(to.indexOf('@') + 1) : "";
			if (domain.indexOf('/') >= 0) {
				domain = domain.substring(0, domain.indexOf('/'));
			}
			el.attrs.remove("to");
			if (domain.startsWith(GROUPCHAT_PREFIX) || domain.startsWith(ORG_PREFIX)) {
				boolean org = domain.startsWith(ORG_PREFIX);
				JSONObject group = org ? mStore.get("departments", local) : mStore.get(GROUP_KIND, local);
				if (group == null) {
					groupEvent(local + "@" + domain, null, "notexist");
					return;
				}
				List<String> members = org ? orgMembers(local) : groupMembers(group);
				if (!members.contains(mUserId)) {
					groupEvent(local + "@" + domain, group.optString("name"), "notmember");
					return;
				}
				el.attrs.put("from", local + "@" + domain + "/" + mUserId);
				el.attrs.put("type", "groupchat");
				el.attrs.put("groupname", group.optString("name"));
				if (!el.attrs.containsKey("nick")) {
					el.attrs.put("nick", userName(mUserId));
				}
				String stanza = el.toXML();
				archive(mUserId, local, true, stanza);
				for (String m : members) {
					if (!m.equals(mUserId)) {
						deliver(m, null, stanza);
					}
				}
			} else {
				el.attrs.put("from", from);
				if (!el.attrs.containsKey("nick")) {
					el.attrs.put("nick", userName(mUserId));
				}
				String stanza = el.toXML();
				archive(mUserId, local, false, stanza);
				deliver(local, null, stanza);
			}
		}

		/** Tells the sender that its group message found no group or no membership. */
		private void groupEvent(String groupJid, String groupName, String kind) {
			StringBuilder sb = new StringBuilder("<message type=\"chat\" from=\"").append(esc(groupJid)).append('"');
			if (groupName != null) {
				sb.append(" nick=\"").append(esc(groupName)).append('"');
			}
			sb.append("><event kind=\"").append(kind).append("\"/></message>");
			sendStanza(withTo(sb.toString(), mUserId + "@" + mDomain + "/" + mResource));
		}

		private void handleIQ(El iq) {
			String type = iq.attr("type");
			String id = iq.attr("id");
			El query = iq.children.isEmpty() ? null : iq.children.get(0);
			if ("result".equals(type) || "error".equals(type)) {
				return;
			}
			if (query == null) {
				iqError(id, "bad-request");
				return;
			}
			if (NS_BIND.equals(query.ns)) {
				El res = query.child("resource");
				mResource = res == null || res.text.trim().length() == 0 ? "stub" + UUID.randomUUID().toString().substring(0, 6) : res.text.trim();
				mSessions.add(this);
				iqResult(id, "<bind xmlns=\"" + NS_BIND + "\"><jid>" + esc(mUserId + "@" + mDomain + "/" + mResource) + "</jid></bind>");
			} else if (NS_ROSTER.equals(query.ns) && "get".equals(type)) {
				iqResult(id, rosterXML());
			} else if (NS_DISCO_ITEMS.equals(query.ns)) {
				discoItems(iq, id);
			} else if (NS_GROUP.equals(query.ns) && "set".equals(type)) {
				groupAdmin(query, id);
			} else {
				iqError(id, "feature-not-implemented");
			}
		}

		private String rosterXML() {
			StringBuilder sb = new StringBuilder("<query xmlns=\"" + NS_ROSTER + "\">");
			for (JSONObject dept : orgGroupsOf(mUserId)) {
				sb.append("<item jid=\"").append(esc(dept.optString("id") + "@" + ORG_PREFIX + mDomain))
						.append("\" name=\"").append(esc(dept.optString("name"))).append("\"/>");
			}
			for (JSONObject group : groupsOf(mUserId)) {
				sb.append(groupItemXML(group, null));
			}
			return sb.append("</query>").toString();
		}

		private String groupItemXML(JSONObject group, String subscription) {
			StringBuilder sb = new StringBuilder("<item jid=\"").append(esc(group.optString("id") + "@" + GROUPCHAT_PREFIX + mDomain))
					.append("\" name=\"").append(esc(group.optString("name"))).append("\" group=\"true\" admin=\"")
					.append(esc(group.optString("admin"))).append("\" members=\"").append(esc(join(groupMembers(group)))).append('"');
			if (subscription != null) {
				sb.append(" subscription=\"").append(subscription).append('"');
			}
			return sb.append("/>").toString();
		}

		private void discoItems(El iq, String id) {
			String to = iq.attr("to");
			String local = to == null || to.indexOf('@') <= 0 ? "" : to.substring(0, to.indexOf('@'));
			List<String> members;
			if (to != null && to.contains("@" + ORG_PREFIX)) {
				members = mStore.get("departments", local) == null ? null : orgMembers(local);
			} else {
				JSONObject group = mStore.get(GROUP_KIND, local);
				members = group == null ? null : groupMembers(group);
			}
			if (members == null) {
				iqError(id, "item-not-found", to);
				return;
			}
			StringBuilder sb = new StringBuilder("<query xmlns=\"" + NS_DISCO_ITEMS + "\">");
			for (String m : members) {
				sb.append("<item jid=\"").append(esc(m + "@" + mDomain)).append("\" name=\"").append(esc(userName(m))).append("\"/>");
			}
			sb.append("</query>");
			write(stanzaOut("<iq type=\"result\" id=\"" + esc(id) + "\" from=\"" + esc(to) + "\">" + sb + "</iq>"));
		}

		/** action create (name, items), add (id, items), rename (id, name), quit (id), delete (id, by the admin). */
		private void groupAdmin(El query, String id) {
			String action = query.attr("action");
			JSONObject group = query.attr("id") == null ? null : mStore.get(GROUP_KIND, query.attr("id"));
			List<String> items = new ArrayList<String>();
			for (El item : query.children) {
				String jid = item.attr("jid");
				if (jid != null) {
					items.add(jid.indexOf('@') > 0 ? jid.substring(0, jid.indexOf('@')) : jid);
				}
			}
			try {
				if ("create".equals(action)) {
					group = createGroup(mUserId, query.attr("name") == null ? "" : query.attr("name"), items);
					pushGroup(group, groupMembers(group), null);
				} else if (group == null) {
					iqError(id, "item-not-found");
					return;
				} else if (!groupMembers(group).contains(mUserId)) {
					iqError(id, "forbidden");
					return;
				} else if ("add".equals(action)) {
					JSONArray ja = group.getJSONArray("members");
					for (String m : items) {
						if (!groupMembers(group).contains(m) && mStore.get("users", m) != null) {
							ja.put(m);
						}
					}
					pushGroup(group, groupMembers(group), null);
				} else if ("rename".equals(action)) {
					group.put("name", query.attr("name"));
					pushGroup(group, groupMembers(group), null);
				} else if ("quit".equals(action)) {
					List<String> members = groupMembers(group);
					members.remove(mUserId);
					group.put("members", new JSONArray(members));
					pushGroup(group, java.util.Collections.singletonList(mUserId), "remove");
					pushGroup(group, members, null);
				} else if ("delete".equals(action) && mUserId.equals(group.optString("admin"))) {
					mStore.delete(GROUP_KIND, group.optString("id"));
					pushGroup(group, groupMembers(group), "remove");
				} else {
					iqError(id, "forbidden");
					return;
				}
			} catch (Exception e) {
				iqError(id, "bad-request");
				return;
			}
			iqResult(id, "<query xmlns=\"" + NS_GROUP + "\" id=\"" + esc(group.optString("id")) + "\" name=\""
					+ esc(group.optString("name")) + "\"/>");
		}


		private void iqResult(String id, String child) {
			sendStanza("<iq type=\"result\" id=\"" + esc(id == null ? "" : id) + "\">" + child + "</iq>");
		}

		private void iqError(String id, String condition) {
			iqError(id, condition, null);
		}

		private void iqError(String id, String condition, String from) {
			sendStanza("<iq type=\"error\" id=\"" + esc(id == null ? "" : id) + "\"" + (from == null ? "" : " from=\"" + esc(from) + "\"")
					+ "><error type=\"cancel\"><" + condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
		}

		private String stanzaOut(String stanza) {
			synchronized (mUnacked) {
				if (mSmEnabled) {
					mUnacked.add(stanza);
				}
			}
			return stanza;
		}

		/** Writes a stanza; under stream management it waits in the unacked queue and an ack is asked. */
		void sendStanza(String stanza) {
			write(stanzaOut(stanza) + (mSmEnabled ? "<r xmlns=\"" + NS_SM + "\"/>" : ""));
		}

		private void handleSm(El el) {
			if ("enable".equals(el.name)) {
				mSmEnabled = true;
				mInbound = 0;
				mOutboundAcked = 0;
				boolean resume = "true".equals(el.attr("resume")) || "1".equals(el.attr("resume"));
				mSmId = resume ? UUID.randomUUID().toString() : null;
				write("<enabled xmlns=\"" + NS_SM + "\"" + (resume ? " id=\"" + mSmId + "\" resume=\"true\" max=\"300\"" : "") + "/>");
			} else if ("r".equals(el.name)) {
				write("<a xmlns=\"" + NS_SM + "\" h=\"" + mInbound + "\"/>");
			} else if ("a".equals(el.name)) {
				acked(Long.parseLong(el.attr("h")));
			} else if ("resume".equals(el.name)) {
				Session old;
				synchronized (mResumable) {
					old = mResumable.remove(el.attr("previd"));
				}
				if (old == null || !old.mUserId.equals(mUserId)) {
					write("<failed xmlns=\"" + NS_SM + "\"><item-not-found xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></failed>");
					return;
				}
				old.acked(Long.parseLong(el.attr("h")));
				mSmEnabled = true;
				mSmId = old.mSmId;
				mInbound = old.mInbound;
				mOutboundAcked = old.mOutboundAcked;
				List<String> resend;
				synchronized (old.mUnacked) {
					resend = new ArrayList<String>(old.mUnacked);
				}
				write("<resumed xmlns=\"" + NS_SM + "\" h=\"" + mInbound + "\" previd=\"" + mSmId + "\"/>");
				for (String s : resend) {
					sendStanza(s);
				}
			}
		}

		/** The client has handled h stanzas: those leave the unacked queue. */
		void acked(long h) {
			synchronized (mUnacked) {
				while (mOutboundAcked < h && !mUnacked.isEmpty()) {
					mUnacked.removeFirst();
					mOutboundAcked++;
				}
				mOutboundAcked = h;
			}
		}

		void streamError(String condition) {
			write("<stream:error><" + condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
			mSmId = null;
			close();
		}

		/** A stream that ended without its close tag keeps its stream management state for resumption. */
		private void end(boolean clean) {
			mSessions.remove(this);
			mAvailable = false;
			if (!clean && mSmId != null) {
				synchronized (mResumable) {
					mResumable.put(mSmId, this);
				}
			} else if (mSmEnabled) {
				// Unacknowledged stanzas wait for the next login.
				synchronized (mUnacked) {
					for (String s : mUnacked) {
						if (s.startsWith("<message")) {
							deliver(mUserId, null, s.replaceFirst(" to=\"[^\"]*\"", ""));
						}
					}
					mUnacked.clear();
				}
			}
			close();
		}

		synchronized void write(String xml) {
			try {
				mWriter.write(xml);
				mWriter.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private static String attr(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (name.equals(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	/** A received element, kept to be read and written again. */
	static class El {
		String name;
		String ns;
		final LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
		final List<El> children = new ArrayList<El>();
		String text = "";

		static El parse(XmlPullParser parser) throws Exception {
			El el = new El();
			el.name = parser.getName();
			el.ns = parser.getNamespace();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				el.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			StringBuilder text = new StringBuilder();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					el.children.add(parse(parser));
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			el.text = text.toString();
			return el;
		}

		String attr(String name) {
			return attrs.get(name);
		}

		El child(String name) {
			for (El c : children) {
				if (name.equals(c.name)) {
					return c;
				}
			}
			return null;
		}

		String toXML() {
			StringBuilder sb = new StringBuilder();
			append(sb, null);
			return sb.toString();
		}

		private void append(StringBuilder sb, String parentNs) {
			sb.append('<').append(name);
			if (ns != null && ns.length() > 0 && !ns.equals(parentNs) && !"jabber:client".equals(ns)) {
				sb.append(" xmlns=\"").append(esc(ns)).append('"');
			}
			for (Map.Entry<String, String> e : attrs.entrySet()) {
				sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
			}
			sb.append('>').append(esc(text));
			for (El c : children) {
				c.append(sb, ns);
			}
			sb.append("</").append(name).append('>');
		}
	}
}

package com.garbenor.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the company server (stubs/): a plain HTTP server on loopback that keeps its
 * records in memory (RecordStore), seeded from seed.json beside this class, and answers the paths
 * the app posts to. Each area registers its paths (route) and may load a seed file of its own
 * (seed); see the register calls in the constructor.
 *
 * Reply envelope (as the app's XHttpRunner reads it): a JSON object. On success "ok" is 1 and the
 * reply's data fields are at the top level ("list", "id", "url" ...). On failure "ok" is 0,
 * "errorid" is a number above 0 and "error" the message to show. Files uploaded to /upload are served back under /files/...; a PUT stores
 * its body under its path, served back by GET (also as "path@processing", the image service's
 * form, unprocessed); web pages are under /web/{id}.
 */
public class StubServer {

	private final RecordStore mStore = new RecordStore();
	private final Map<String, Handler> mRoutes = new HashMap<String, Handler>();
	private final Map<String, Handler> mPages = new HashMap<String, Handler>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final Map<String, String> mFileTypes = new HashMap<String, String>();
	private HttpServer mServer;
	private ExecutorService mExecutor;
	private String mImHost = "127.0.0.1";
	private int mImPort = Integer.getInteger("waiqing.im.port", 5222);

	public StubServer() {
		seed("seed.json");
		// Each area's paths: add its register call here.
		AccountArea.register(this);
		LiveArea.register(this);
		WorkReportArea.register(this);
		TaskArea.register(this);
		ApprovalArea.register(this);
		FormsArea.register(this);
		AttendanceArea.register(this);
		LocusArea.register(this);
		MessageArea.register(this);
		OfflineArea.register(this);
		XunFangArea.register(this);
	}

	/** Loads a seed file (a resource beside this class) into the records. */
	public void seed(String resource) {
		InputStream in = StubServer.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("seed file not found: " + resource);
		}
		try {
			mStore.load(new JSONObject(new String(Request.readAll(in), StandardCharsets.UTF_8)));
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("bad seed file " + resource, e);
		}
	}

	/** Registers the handler of a path; paths are matched without regard to case. */
	public void route(String path, Handler handler) {
		mRoutes.put(normalize(path), handler);
	}

	/** Registers the maker of the web page /web/{id}, computed for each request: its reply gives the "title" and "body". */
	public void page(String id, Handler maker) {
		mPages.put(id, maker);
	}

	public RecordStore store() {
		return mStore;
	}

	/** Where the login reply tells the app to find the IM server (the XMPP stand-in). */
	public void setImAddress(String host, int port) {
		mImHost = host;
		mImPort = port;
	}

	public String getImHost() {
		return mImHost;
	}

	public int getImPort() {
		return mImPort;
	}

	/** Stores an uploaded file and returns the path it is served back at. */
	public synchronized String putFile(Request.UploadedFile file) {
		String path = "/files/" + (mFiles.size() + 1) + "_" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		putFile(path, file.contentType, file.data);
		return path;
	}

	/** Stores a file under a path, where a GET serves it back. */
	public synchronized void putFile(String path, String contentType, byte[] data) {
		mFiles.put(path, data);
		mFileTypes.put(path, contentType == null ? "application/octet-stream" : contentType);
	}

	public synchronized byte[] getFile(String path) {
		return mFiles.get(path);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
	public synchronized int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
			mExecutor.shutdownNow();
		}
	}

	private static String normalize(String path) {
		String p = path.toLowerCase();
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("PUT".equals(exchange.getRequestMethod())) {
				// an object store's upload (the OSS client's replacement): kept under its path
				putFile(path, exchange.getRequestHeaders().getFirst("Content-Type"),
						Request.readAll(exchange.getRequestBody()));
				send(exchange, 200, "text/plain", new byte[0]);
				return;
			}
			byte[] data;
			String type;
			synchronized (this) {
				if (!mFiles.containsKey(path) && path.indexOf('@') > 0) {
					path = path.substring(0, path.indexOf('@'));
				}
				data = mFiles.get(path);
				type = mFileTypes.get(path);
			}
			if (data != null) {
				sendFile(exchange, type, data);
				return;
			}
			if (path.startsWith("/web/") && !mRoutes.containsKey(normalize(path))) {
				String id = path.substring("/web/".length());
				JSONObject page = mPages.containsKey(id) ? mPages.get(id).handle(new Request(exchange), this) : mStore.get("pages", id);
				if (page == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String html = "<html><head><title>" + page.optString("title") + "</title></head><body><h1>"
							+ page.optString("title") + "</h1>" + page.optString("body") + "</body></html>";
					send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			JSONObject reply;
			Handler handler = mRoutes.get(normalize(path));
			if (handler == null) {
				// a GET of a path that holds nothing (no file, page or route) is not found, as on a web server
				if ("GET".equals(exchange.getRequestMethod())) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply = error(ServerError.NotFound, "no such path: " + path);
			} else {
				try {
					reply = handler.handle(new Request(exchange), this);
					if (reply == null) {
						reply = new JSONObject();
					}
					reply.put("ok", 1);
				} catch (ServerError e) {
					reply = error(e.errorId, e.getMessage());
				}
			}
			send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			byte[] b = error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
			send(exchange, 500, "application/json; charset=utf-8", b);
		}
	}

	private static JSONObject error(int id, String message) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("ok", 0);
			jo.put("errorid", id);
			jo.put("error", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return jo;
	}

	/** A stored file, or the part a "Range: bytes=from-[to]" header asks for (206), so downloads resume. */
	private static void sendFile(HttpExchange exchange, String type, byte[] data) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(exchange, 200, type, data);
			return;
		}
		String[] r = range.substring("bytes=".length()).split("-", 2);
		int from = Integer.parseInt(r[0].trim());
		int to = r[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(r[1].trim()), data.length - 1);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(exchange, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Starts the server: args[0] is the port (default 8080). Runs until the process ends. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = new StubServer();
		int bound = server.start(port);
		System.out.println("server stand-in on http://127.0.0.1:" + bound);
	}
}

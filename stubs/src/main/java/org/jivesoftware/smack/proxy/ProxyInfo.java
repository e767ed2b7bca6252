package org.jivesoftware.smack.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: an HTTP proxy that the connection opens
 * its socket through (CONNECT).
 */
public class ProxyInfo {

	private final String mHost;
	private final int mPort;
	private final String mUser;
	private final String mPassword;

	private ProxyInfo(String host, int port, String user, String password) {
		mHost = host;
		mPort = port;
		mUser = user;
		mPassword = password;
	}

	public static ProxyInfo forHttpProxy(String host, int port, String user, String password) {
		return new ProxyInfo(host, port, user, password);
	}

	/** A socket to host:port tunnelled through the proxy. */
	public Socket connect(String host, int port, int timeout) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(mHost, mPort), timeout);
		StringBuilder request = new StringBuilder("CONNECT ").append(host).append(':').append(port)
				.append(" HTTP/1.1\r\nHost: ").append(host).append(':').append(port).append("\r\n");
		if (mUser != null) {
			request.append("Proxy-Authorization: Basic ")
					.append(StringUtils.encodeBase64(mUser + ":" + mPassword)).append("\r\n");
		}
		request.append("\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.flush();
		// Reads the reply head up to the blank line; only a 200 status opens the tunnel.
		InputStream in = socket.getInputStream();
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				break;
			}
			head.append((char) c);
		}
		String status = head.toString();
		if (!status.startsWith("HTTP/") || status.indexOf(" 200") < 0 || status.indexOf(" 200") > status.indexOf("\r\n")) {
			socket.close();
			throw new IOException("Proxy refused: " + status.trim());
		}
		return socket;
	}
}

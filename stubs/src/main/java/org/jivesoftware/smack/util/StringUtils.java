package org.jivesoftware.smack.util;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Random;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: JID parts, XML escaping and base64.
 */
public class StringUtils {

	private static final Random sRandom = new Random();
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** The user part of user@server/resource; "" when there is none. */
	public static String parseName(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		return at <= 0 ? "" : jid.substring(0, at);
	}

	/** user@server without the resource. */
	public static String parseBareAddress(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	/** The server part of user@server/resource. */
	public static String parseServer(String jid) {
		if (jid == null) {
			return null;
		}
		String bare = parseBareAddress(jid);
		int at = bare.indexOf('@');
		return at < 0 ? bare : bare.substring(at + 1);
	}

	public static String escapeForXML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String encodeBase64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Smack 3.x returns null when length is below 1. Here 0 gives an empty string, and a negative
	 * length throws.
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(sRandom.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}

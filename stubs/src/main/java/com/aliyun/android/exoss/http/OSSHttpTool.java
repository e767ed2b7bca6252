/*
 * Replacement of the Aliyun OSS client's request helper (com.aliyun.android.exoss.http), written
 * from the app's callers: the object store's address (the "oss.endpoint" system property, e.g.
 * the server stand-in's http://127.0.0.1:PORT), the canonical forms of a request's resource and
 * x-oss- headers, and the "OSS id:signature" authorization, an HMAC-SHA1 of the request's parts.
 */
package com.aliyun.android.exoss.http;

import android.util.Base64;

import com.aliyun.android.exoss.OSSException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpRequest;

public class OSSHttpTool {

	public static final String END_POINT_PROPERTY = "oss.endpoint";

	/** The object store's base URL, without a trailing "/". */
	public static String getEndPoint() throws OSSException {
		String endPoint = System.getProperty(END_POINT_PROPERTY);
		if (endPoint == null || endPoint.length() == 0) {
			throw new OSSException("no object store address: set " + END_POINT_PROPERTY);
		}
		while (endPoint.endsWith("/")) {
			endPoint = endPoint.substring(0, endPoint.length() - 1);
		}
		return endPoint;
	}

	/** The resource as it is signed and requested: "/bucket/key". */
	public String generateCanonicalizedResource(String resource) {
		return resource.startsWith("/") ? resource : "/" + resource;
	}

	/** The x-oss- headers, lower-cased and sorted, one "name:value\n" each. */
	public static String generateCanonicalizedHeader(Map<String, String> headers) {
		TreeMap<String, String> ossHeaders = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			String name = entry.getKey().toLowerCase(Locale.US).trim();
			if (name.startsWith("x-oss-")) {
				ossHeaders.put(name, entry.getValue().trim());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : ossHeaders.entrySet()) {
			sb.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
		}
		return sb.toString();
	}

	/** "OSS accessId:signature" over the method, MD5, type, date, x-oss- headers and resource. */
	public static String generateAuthorization(String accessId, String accessKey, String method,
			String contentMd5, String contentType, String date, String canonicalizedHeader,
			String canonicalizedResource) {
		String toSign = method + "\n" + nullToEmpty(contentMd5) + "\n" + nullToEmpty(contentType)
				+ "\n" + nullToEmpty(date) + "\n" + canonicalizedHeader + canonicalizedResource;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(accessKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] signature = mac.doFinal(toSign.getBytes("UTF-8"));
			return "OSS " + accessId + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the header when there is a value. */
	public static void addHttpRequestHeader(HttpRequest request, String name, String value) {
		if (value != null && value.length() > 0) {
			request.setHeader(name, value);
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}

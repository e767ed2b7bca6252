/*
 * Replacement of android-async-http's RequestParams (com.loopj.android.http), written from the
 * app's callers, which use a fork that reads single values back (getUrlParams) and lists the
 * pairs (getParamsList): ordered string parameters.
 */
package com.loopj.android.http;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final Map<String, List<String>> mUrlParams = new LinkedHashMap<String, List<String>>();

	public RequestParams() {
	}

	/** Starts with one key and its value. */
	public RequestParams(String key, String value) {
		put(key, value);
	}

	/** Starts with each key and value of the map. */
	public RequestParams(Map<String, ?> source) {
		if (source != null) {
			for (Map.Entry<String, ?> entry : source.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/** Sets the key to this one value, replacing any it had. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			List<String> values = new ArrayList<String>(1);
			values.add(value);
			mUrlParams.put(key, values);
		}
	}

	/** Sets the key to the value's text, replacing any it had. */
	public void put(String key, Object value) {
		if (value != null) {
			put(key, String.valueOf(value));
		}
	}

	/** Adds one more value under the key; a repeated key is sent once per value. */
	public void add(String key, String value) {
		if (key != null && value != null) {
			List<String> values = mUrlParams.get(key);
			if (values == null) {
				values = new ArrayList<String>(1);
				mUrlParams.put(key, values);
			}
			values.add(value);
		}
	}

	/** The key's first value, or null. */
	public String getUrlParams(String key) {
		List<String> values = mUrlParams.get(key);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** Every key and value pair, in the order the keys were first set. */
	public List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, List<String>> entry : mUrlParams.entrySet()) {
			for (String value : entry.getValue()) {
				list.add(new BasicNameValuePair(entry.getKey(), value));
			}
		}
		return list;
	}

	/** The url-encoded query, without "?". */
	@Override
	public String toString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}
}

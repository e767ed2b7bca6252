package com.garbenor.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): the records it keeps in memory, by kind ("users",
 * "departments", "functions" ...), each a JSON object with an "id". Seeded from a JSON file whose
 * top-level keys are the kinds, each holding an array of records. Thread-safe.
 */
public class RecordStore {

	private final Map<String, LinkedHashMap<String, JSONObject>> mKinds = new HashMap<String, LinkedHashMap<String, JSONObject>>();
	private long mNextId = 10000;

	public synchronized void load(JSONObject seed) {
		Iterator<String> it = seed.keys();
		while (it.hasNext()) {
			String kind = it.next();
			JSONArray ja = seed.optJSONArray(kind);
			if (ja == null) {
				continue;
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				if (jo != null) {
					put(kind, jo);
				}
			}
		}
	}

	private LinkedHashMap<String, JSONObject> kind(String kind) {
		LinkedHashMap<String, JSONObject> m = mKinds.get(kind);
		if (m == null) {
			m = new LinkedHashMap<String, JSONObject>();
			mKinds.put(kind, m);
		}
		return m;
	}

	/** Stores the record, giving it a new id when it has none; returns the id. */
	public synchronized String put(String kind, JSONObject record) {
		String id = record.optString("id", "");
		if (id.length() == 0) {
			id = String.valueOf(++mNextId);
			try {
				record.put("id", id);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		kind(kind).put(id, record);
		return id;
	}

	public synchronized JSONObject get(String kind, String id) {
		return id == null ? null : kind(kind).get(id);
	}

	/** As get, but a missing record answers the NotFound error. */
	public JSONObject require(String kind, String id) {
		JSONObject jo = get(kind, id);
		if (jo == null) {
			throw new ServerError(ServerError.NotFound, kind + " " + id + " not found");
		}
		return jo;
	}

	public synchronized boolean delete(String kind, String id) {
		return kind(kind).remove(id) != null;
	}

	public synchronized List<JSONObject> list(String kind) {
		return new ArrayList<JSONObject>(kind(kind).values());
	}

	/** The records of a kind whose field equals the value (compared as strings). */
	public synchronized List<JSONObject> find(String kind, String field, String value) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject jo : kind(kind).values()) {
			if (value != null && value.equals(jo.optString(field, null))) {
				ret.add(jo);
			}
		}
		return ret;
	}

	public JSONObject findFirst(String kind, String field, String value) {
		List<JSONObject> l = find(kind, field, value);
		return l.isEmpty() ? null : l.get(0);
	}
}

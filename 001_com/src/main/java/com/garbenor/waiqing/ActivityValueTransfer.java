/*
 * Carries values forward from one screen to the next by keeping them in a nested Bundle stored
 * under the key "transfer" on an Intent or Bundle. A second nested Bundle under "httpmap" holds
 * string parameters that the receiving activity reads back from its launching Intent. Every method
 * fetches the nested bundle, creates it when it is missing, changes it, and stores it back under
 * the same key. copyContinueTransValue moves the carried values from one Intent into another
 * without replacing anything the target already holds.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityValueTransfer {

	/**
	 * Key of the nested Bundle for carried values; each add and copy method reads it, creates it
	 * when absent, and stores it back under this key.
	 */
	public static final String Extra_Transfer = "transfer";

	/**
	 * The Activity overloads write only into the nested bundle of the activity's current Intent,
	 * never as top-level extras, and put the bundle back so a freshly created one is kept.
	 */
	public static void addContinueTransValue(Activity activity, String key, boolean value) {
		Intent i = activity.getIntent();
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putBoolean(key, value);
		i.putExtra(Extra_Transfer, b);
	}

	public static void addContinueTransValue(Activity activity, String key, long value) {
		Intent i = activity.getIntent();
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putLong(key, value);
		i.putExtra(Extra_Transfer, b);
	}

	public static void addContinueTransValue(Activity activity, String key, String value) {
		Intent i = activity.getIntent();
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		i.putExtra(Extra_Transfer, b);
	}
	
	public static void addContinueTransValue(Activity activity, String key, Serializable value) {
		Intent i = activity.getIntent();
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putSerializable(key, value);
		i.putExtra(Extra_Transfer, b);
	}
	
	public static void addContinueTransValue(Activity activity, String key, int value) {
		Intent i = activity.getIntent();
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putInt(key, value);
		i.putExtra(Extra_Transfer, b);
	}

	/**
	 * Unlike the Activity overloads, the Intent and Bundle overloads write the value twice: once
	 * into the nested bundle and once as a plain top-level extra, so the receiver can read it
	 * either way.
	 */
	public static void addContinueTransValue(Intent i, String key, int value) {
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putInt(key, value);
		i.putExtra(Extra_Transfer, b);
		i.putExtra(key, value);
	}

	public static void addContinueTransValue(Intent i, String key, String value) {
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		i.putExtra(Extra_Transfer, b);
		i.putExtra(key, value);
	}
	
	public static void addContinueTransValue(Intent i, String key, Serializable value) {
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putSerializable(key, value);
		i.putExtra(Extra_Transfer, b);
		i.putExtra(key, value);
	}

	/**
	 * Merges every entry of values into both the nested bundle and the top level, so keys already
	 * present are overwritten by the new values.
	 */
	public static void addContinueTransValue(Intent i, Bundle values) {
		Bundle b = i.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putAll(values);
		i.putExtra(Extra_Transfer, b);
		i.putExtras(values);
	}
	
	public static void addContinueTransValue(Bundle bundle, String key, String value) {
		Bundle b = bundle.getBundle(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		bundle.putBundle(Extra_Transfer, b);
		bundle.putString(key, value);
	}
	
	public static void addContinueTransValue(Bundle bundle, String key, boolean value) {
		Bundle b = bundle.getBundle(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putBoolean(key, value);
		bundle.putBundle(Extra_Transfer, b);
		bundle.putBoolean(key, value);
	}
	
	public static void addContinueTransValue(Bundle bundle,Bundle values) {
		Bundle b = bundle.getBundle(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putAll(values);
		bundle.putBundle(Extra_Transfer, b);
		bundle.putAll(values);
	}

	/**
	 * Does nothing when fromIntent has no transfer bundle; when toIntent has none either, the
	 * source bundle is attached as it is.
	 */
	public static void copyContinueTransValue(Intent toIntent, Intent fromIntent) {
		Bundle b = fromIntent.getBundleExtra(Extra_Transfer);
		if (b != null) {
			Bundle toTransfer = toIntent.getBundleExtra(Extra_Transfer);
			if (toTransfer == null) {
				toIntent.putExtra(Extra_Transfer, b);
			} else {
				// Keys already in the target's nested bundle win. For example, with from {a:1,b:2}
				// and to {a:9}, temp drops a and the result is {a:9,b:2}.
				if (b.size() > 0) {
					Bundle temp = new Bundle(b);
					for (String key : b.keySet()) {
						if (toTransfer.containsKey(key)) {
							temp.remove(key);
						}
					}
					toTransfer.putAll(temp);
				}
				toIntent.putExtra(Extra_Transfer, toTransfer);
			}
			// The source's nested entries are also added as top-level extras of toIntent, again
			// skipping keys that toIntent already has as extras.
			if (b.size() > 0) {
				Bundle temp = new Bundle(b);
				for (String key : b.keySet()) {
					if (toIntent.hasExtra(key)) {
						temp.remove(key);
					}
				}
				toIntent.putExtras(temp);
			}
		}
	}
	
	/**
	 * Key of a second nested Bundle whose entries are string parameters, read back through
	 * getInputHttpMapValue and getInputHttpValue.
	 */
	public final static String Extra_HttpMap = "httpmap";
	
	/**
	 * Copies the bundle's httpmap entries into its transfer bundle and its top level; does nothing
	 * when there is no httpmap.
	 */
	public static void setHttpMapValueContinueTrans(Bundle bundle) {
		Bundle b = bundle.getBundle(Extra_HttpMap);
		if (b != null) {
			ActivityValueTransfer.addContinueTransValue(bundle, b);
		}
	}
	
	public static void addHttpMapValue(Intent intent, String key, String value) {
		Bundle b = intent.getBundleExtra(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		intent.putExtra(Extra_HttpMap, b);
	}
	
	public static void addHttpMapValue(Bundle bundle, String key, String value) {
		Bundle b = bundle.getBundle(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		bundle.putBundle(Extra_HttpMap, b);
	}
	
	/**
	 * Stores the int as its decimal string, so 7 becomes "7" and the getString reads in the
	 * getters can find it.
	 */
	public static void addHttpMapValue(Bundle bundle, String key, int value) {
		Bundle b = bundle.getBundle(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, String.valueOf(value));
		bundle.putBundle(Extra_HttpMap, b);
	}
	
	public static void addAllHttpMapValue(Bundle bundle, HashMap<String, String> values) {
		Bundle b = bundle.getBundle(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		for (Map.Entry<String, String> e : values.entrySet()) {
			b.putString(e.getKey(), e.getValue());
		}
		bundle.putBundle(Extra_HttpMap, b);
	}
	
	public static void addAllHttpMapValue(Intent intent, HashMap<String, String> values) {
		Bundle b = intent.getBundleExtra(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		for (Map.Entry<String, String> e : values.entrySet()) {
			b.putString(e.getKey(), e.getValue());
		}
		intent.putExtra(Extra_HttpMap, b);
	}
	
	/**
	 * Always returns a map, which is empty when the launching Intent has no httpmap; an entry that
	 * is not a string reads as null through getString.
	 */
	public static HashMap<String, String> getInputHttpMapValue(Activity activity){
		Bundle b = activity.getIntent().getBundleExtra(Extra_HttpMap);
		HashMap<String, String> values = new HashMap<String, String>();
		if (b != null) {
			for (String key : b.keySet()) {
				values.put(key, b.getString(key));
			}
		}
		return values;
	}
	
	public static String getInputHttpValue(Activity activity, String key) {
		Bundle b = activity.getIntent().getBundleExtra(Extra_HttpMap);
		return b == null ? null : b.getString(key);
	}
	
	/**
	 * Appends the class's full name to the list under input_plugin_class_names on every call, with
	 * no check for duplicates.
	 */
	public static void addPluginClassName(Bundle b,Class<?> pluginCls) {
		ArrayList<String> clsNames = b.getStringArrayList("input_plugin_class_names");
		if (clsNames == null) {
			clsNames = new ArrayList<String>();
		}
		clsNames.add(pluginCls.getName());
		b.putStringArrayList("input_plugin_class_names", clsNames);
	}
}

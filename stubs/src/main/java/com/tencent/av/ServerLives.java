/*
 * Stand-in for the Tencent AV SDK (and its IM chat rooms): the look-up of the company server's
 * lives through which a viewer reaches a room made on another device.
 */
package com.tencent.av;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lives the company server (the "waiqing.server" setting) lists as on air. A room made on
 * another device is not in this process: a viewer enters it while the server lists its live.
 */
public class ServerLives {

	/**
	 * The broadcaster of the live on air in the room, as the server answers the user; null when
	 * none is (or the server can't be asked). Blocks: call it off the main thread.
	 */
	public static String host(String roomId, String user) {
		String server = System.getProperty("waiqing.server");
		if (server == null || user == null) {
			return null;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server + "/live/index/list").openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("status=1&user=" + URLEncoder.encode(user, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			JSONArray list = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optJSONArray("list");
			in.close();
			for (int i = 0; list != null && i < list.length(); i++) {
				if (roomId.equals(list.getJSONObject(i).optString("room_id"))) {
					return list.getJSONObject(i).optString("uid");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

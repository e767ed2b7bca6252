package com.garbenor.core.module;

import com.garbenor.core.Event;

import org.json.JSONObject;

/**
 * Told when the login request has succeeded, with the server's reply.
 */
public interface HttpLoginListener extends AppBaseListener {
	public void onHttpLogined(Event event,JSONObject joRet);
}

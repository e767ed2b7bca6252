package com.garbenor.stub.server;

import org.json.JSONObject;

/**
 * Stand-in for the company server (stubs/): answers one path. It returns the reply's data fields
 * (the server adds "ok"), or throws ServerError.
 */
public interface Handler {
	JSONObject handle(Request request, StubServer server) throws Exception;
}

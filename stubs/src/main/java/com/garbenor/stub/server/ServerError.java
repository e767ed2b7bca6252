package com.garbenor.stub.server;

/**
 * Stand-in for the company server (stubs/): an error that a handler throws. The server answers it
 * with the error envelope ("ok" 0, "errorid" and "error").
 */
public class ServerError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public static final int NotFound = 11000;
	public static final int NoCompany = 11001;
	public static final int WrongPassword = 11002;
	public static final int NoAuth = 11003;
	public static final int BadParam = 11005;
	public static final int NotLogined = 11006;

	public final int errorId;

	public ServerError(int errorId, String message) {
		super(message);
		this.errorId = errorId;
	}
}

package org.jivesoftware.smack;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: how long a request waits for its reply.
 */
public class SmackConfiguration {

	private static int sPacketReplyTimeout = 10000;

	/** Milliseconds. */
	public static int getPacketReplyTimeout() {
		return sPacketReplyTimeout;
	}

	public static void setPacketReplyTimeout(int timeout) {
		sPacketReplyTimeout = timeout;
	}
}

package org.jivesoftware.smack;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: told when the connection closes.
 */
public interface ConnectionListener {

	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionSuccessful();

	void reconnectionFailed(Exception e);
}

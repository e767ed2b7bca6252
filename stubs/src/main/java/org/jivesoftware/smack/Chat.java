package org.jivesoftware.smack;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a conversation with one participant (a
 * user or a group chat JID).
 */
public class Chat {

	private final String mParticipant;

	public Chat(String participant) {
		mParticipant = participant;
	}

	public String getParticipant() {
		return mParticipant;
	}
}

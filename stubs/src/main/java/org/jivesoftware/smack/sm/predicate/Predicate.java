package org.jivesoftware.smack.sm.predicate;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack client: when the stream manager asks the server for
 * an acknowledgement.
 */
public class Predicate {

	/** True for every message and for every fifth stanza of any kind. */
	public static PacketFilter forMessagesOrAfter5Stanzas() {
		return new PacketFilter() {
			private int mCount;

			@Override
			public synchronized boolean accept(Packet packet) {
				if (++mCount >= 5) {
					mCount = 0;
					return true;
				}
				return packet instanceof Message;
			}
		};
	}
}

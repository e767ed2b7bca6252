package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: called for each packet its filter
 * accepts.
 */
public interface PacketListener {

	void processPacket(Packet packet);
}

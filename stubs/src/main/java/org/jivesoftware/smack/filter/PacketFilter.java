package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: selects the packets a listener or
 * collector gets.
 */
public interface PacketFilter {

	boolean accept(Packet packet);
}

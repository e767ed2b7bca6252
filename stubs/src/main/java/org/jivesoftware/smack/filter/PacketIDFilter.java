package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: accepts the packets with one id (the
 * reply to a request).
 */
public class PacketIDFilter implements PacketFilter {

	private final String mPacketID;

	public PacketIDFilter(String packetID) {
		mPacketID = packetID;
	}

	@Override
	public boolean accept(Packet packet) {
		return mPacketID != null && mPacketID.equals(packet.getPacketID());
	}
}

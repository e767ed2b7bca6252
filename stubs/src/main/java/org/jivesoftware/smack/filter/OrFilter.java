package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: accepts what either filter accepts.
 */
public class OrFilter implements PacketFilter {

	private final PacketFilter mFilter1;
	private final PacketFilter mFilter2;

	public OrFilter(PacketFilter filter1, PacketFilter filter2) {
		mFilter1 = filter1;
		mFilter2 = filter2;
	}

	@Override
	public boolean accept(Packet packet) {
		return mFilter1.accept(packet) || mFilter2.accept(packet);
	}
}

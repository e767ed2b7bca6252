package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.packet.StreamManagement;

/**
 * Replacement (stubs/) for the forked Smack client: accepts the server's stream management
 * &lt;failed/&gt; answer.
 */
public class SMFailedFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof StreamManagement.Failed;
	}
}

package org.jivesoftware.smack;

import java.util.Collection;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a received stream-level element that is
 * no stanza (stream features, SASL success or failure), handed to the collectors of login.
 */
class StreamElement extends Packet {

	final String name;
	/** The names of the child elements (the features offered). */
	final Collection<String> children;

	StreamElement(String name, Collection<String> children) {
		this.name = name;
		this.children = children;
		setPacketID(null);
	}

	@Override
	public String toXML() {
		return "<" + name + "/>";
	}

	static PacketFilter filter(final String... names) {
		return new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				if (packet instanceof StreamElement) {
					for (String n : names) {
						if (n.equals(((StreamElement) packet).name)) {
							return true;
						}
					}
				}
				return false;
			}
		};
	}
}

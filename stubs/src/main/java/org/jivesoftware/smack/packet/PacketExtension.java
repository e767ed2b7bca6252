package org.jivesoftware.smack.packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a child element of a stanza.
 */
public interface PacketExtension {

	String getElementName();

	String getNamespace();

	String toXML();
}

package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: parses one child element of a stanza.
 * The parser stands on the element's start tag and is left on its end tag.
 */
public interface PacketExtensionProvider {

	PacketExtension parseExtension(XmlPullParser parser) throws Exception;
}

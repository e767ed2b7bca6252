package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: base of every stanza (message, presence,
 * iq) and of the stream elements the connection sends and receives.
 */
public abstract class Packet {

	private static final String ID_PREFIX = StringUtils.randomString(5) + "-";
	private static final AtomicLong sNextId = new AtomicLong();

	private String mPacketID = ID_PREFIX + sNextId.incrementAndGet();
	private String mTo;
	private String mFrom;
	private final Collection<PacketExtension> mExtensions = new CopyOnWriteArrayList<PacketExtension>();

	public String getPacketID() {
		return mPacketID;
	}

	public void setPacketID(String packetID) {
		mPacketID = packetID;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String to) {
		mTo = to;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void addExtension(PacketExtension extension) {
		mExtensions.add(extension);
	}

	public Collection<PacketExtension> getExtensions() {
		return mExtensions;
	}

	/** A null or empty namespace matches any namespace. */
	public PacketExtension getExtension(String elementName, String namespace) {
		for (PacketExtension e : mExtensions) {
			if (e.getElementName().equals(elementName)
					&& (namespace == null || namespace.length() == 0 || namespace.equals(e.getNamespace()))) {
				return e;
			}
		}
		return null;
	}

	public abstract String toXML();

	/** id, to and from, each when set. */
	protected void appendCommonAttributes(StringBuilder sb) {
		appendAttribute(sb, "id", mPacketID);
		appendAttribute(sb, "to", mTo);
		appendAttribute(sb, "from", mFrom);
	}

	protected void appendExtensionsXML(StringBuilder sb) {
		for (PacketExtension e : mExtensions) {
			sb.append(e.toXML());
		}
	}

	protected static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
		}
	}
}

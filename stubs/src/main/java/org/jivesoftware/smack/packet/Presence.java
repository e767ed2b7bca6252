package org.jivesoftware.smack.packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a presence stanza.
 */
public class Presence extends Packet {

	/**
	 * Smack 3.x Presence.Type also has subscribe, subscribed, unsubscribe, unsubscribed and error.
	 */
	public enum Type {
		available, unavailable
	}

	private final Type mType;

	public Presence(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<presence");
		appendCommonAttributes(sb);
		if (mType == Type.unavailable) {
			appendAttribute(sb, "type", "unavailable");
		}
		sb.append('>');
		appendExtensionsXML(sb);
		sb.append("</presence>");
		return sb.toString();
	}
}

package org.jivesoftware.smack.packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: an iq stanza. The attributes of a
 * received child element are kept in getChildAttributes().
 */
public abstract class IQ extends Packet {

	public enum Type {
		get, set, result, error;

		public static Type fromString(String name) {
			try {
				return name == null ? get : Type.valueOf(name);
			} catch (IllegalArgumentException e) {
				return get;
			}
		}
	}

	private Type mType = Type.get;
	private String mErrorCondition;
	private final PacketAttributes mChildAttributes = new PacketAttributes();

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		mType = type == null ? Type.get : type;
	}

	/** The condition of an error reply (e.g. "item-not-found"), or null. */
	public String getErrorCondition() {
		return mErrorCondition;
	}

	public void setErrorCondition(String condition) {
		mErrorCondition = condition;
	}

	public PacketAttributes getChildAttributes() {
		return mChildAttributes;
	}

	/** The child element's XML, or null for none. */
	public abstract String getChildElementXML();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<iq");
		appendCommonAttributes(sb);
		appendAttribute(sb, "type", mType.name());
		sb.append('>');
		String child = getChildElementXML();
		if (child != null) {
			sb.append(child);
		}
		appendExtensionsXML(sb);
		if (mErrorCondition != null) {
			sb.append("<error type=\"cancel\"><").append(mErrorCondition)
					.append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>");
		}
		sb.append("</iq>");
		return sb.toString();
	}
}

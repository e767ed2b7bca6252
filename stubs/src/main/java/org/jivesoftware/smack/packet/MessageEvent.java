package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: the fork's &lt;event&gt; child of a
 * message, free attributes (mAttris: kind, type, subtype ...) and a text content. It carries
 * notices and group events.
 */
public class MessageEvent implements PacketExtension {

	public static final String ELEMENT = "event";
	public static final String NAMESPACE = "jabber:client";

	public final PacketAttributes mAttris = new PacketAttributes();

	private String mContent;

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<event");
		mAttris.appendXML(sb);
		sb.append('>');
		if (mContent != null) {
			sb.append(StringUtils.escapeForXML(mContent));
		}
		sb.append("</event>");
		return sb.toString();
	}
}

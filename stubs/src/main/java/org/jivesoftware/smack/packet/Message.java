/*
 * Builds a message stanza's XML in this order: common attributes, a type attribute unless the type
 * is normal, the free attributes, each body with its own attributes and escaped text, then the
 * extensions.
 */
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a message stanza. The fork keeps free
 * attributes on the message (attributes, e.g. the sender's "nick") and on each body.
 */
public class Message extends Packet {

	public enum Type {
		normal, chat, groupchat, headline, error;

		public static Type fromString(String name) {
			try {
				return name == null ? normal : Type.valueOf(name);
			} catch (IllegalArgumentException e) {
				return normal;
			}
		}
	}

	public final PacketAttributes attributes = new PacketAttributes();

	private Type mType = Type.normal;
	private final Collection<Body> mBodies = new CopyOnWriteArrayList<Body>();

	public Message() {
	}

	public Message(String to, Type type) {
		setTo(to);
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		mType = type == null ? Type.normal : type;
	}

	/** The text of the first body, or null. */
	public String getBody() {
		Body body = getMessageBody();
		return body == null ? null : body.getMessage();
	}

	/** The first body, or null. */
	public Body getMessageBody() {
		for (Body b : mBodies) {
			return b;
		}
		return null;
	}

	public Body addBody(String message) {
		Body body = new Body(message);
		mBodies.add(body);
		return body;
	}

	public Collection<Body> getBodies() {
		return mBodies;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<message");
		appendCommonAttributes(sb);
		if (mType != Type.normal) {
			appendAttribute(sb, "type", mType.name());
		}
		attributes.appendXML(sb);
		sb.append('>');
		for (Body b : mBodies) {
			sb.append("<body");
			b.attributes.appendXML(sb);
			sb.append('>');
			if (b.getMessage() != null) {
				sb.append(StringUtils.escapeForXML(b.getMessage()));
			}
			sb.append("</body>");
		}
		appendExtensionsXML(sb);
		sb.append("</message>");
		return sb.toString();
	}

	public static class Body {

		public final PacketAttributes attributes = new PacketAttributes();

		private final String mMessage;

		public Body(String message) {
			mMessage = message;
		}

		public String getMessage() {
			return mMessage;
		}
	}
}

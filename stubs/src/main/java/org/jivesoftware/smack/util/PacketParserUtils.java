package org.jivesoftware.smack.util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketAttributes;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.xmlpull.v1.XmlPullParser;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: turns stanzas into packets. Each method
 * starts on the stanza's start tag and leaves the parser on its end tag.
 */
public class PacketParserUtils {

	public static Packet parseMessage(XmlPullParser parser) throws Exception {
		Message message = new Message();
		// Smack 3.x gives a message without an id attribute Packet.ID_NOT_AVAILABLE. Here the ID
		// stays null in that case.
		message.setPacketID(null);
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if ("id".equals(name)) {
				message.setPacketID(value);
			} else if ("to".equals(name)) {
				message.setTo(value);
			} else if ("from".equals(name)) {
				message.setFrom(value);
			} else if ("type".equals(name)) {
				message.setType(Message.Type.fromString(value));
			} else if (!name.startsWith("xmlns")) {
				message.attributes.addAttribute(name, value);
			}
		}
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("body".equals(name)) {
					PacketAttributes attributes = new PacketAttributes();
					readAttributes(parser, attributes);
					Message.Body body = message.addBody(parser.nextText());
					for (String key : attributes.getAttributeNames()) {
						body.attributes.addAttribute(key, attributes.getAttributeValue(key));
					}
				} else {
					PacketExtension extension = parseExtension(parser);
					if (extension != null) {
						message.addExtension(extension);
					}
				}
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return message;
	}

	public static Presence parsePresence(XmlPullParser parser) throws Exception {
		Presence presence = new Presence("unavailable".equals(attribute(parser, "type"))
				? Presence.Type.unavailable : Presence.Type.available);
		presence.setPacketID(attribute(parser, "id"));
		presence.setTo(attribute(parser, "to"));
		presence.setFrom(attribute(parser, "from"));
		// Smack 3.x reads status, priority, show, error and extension children of a presence. Here
		// every child is skipped, so only the type, ID and addresses are kept.
		skipElement(parser);
		return presence;
	}

	/** Roster and disco#items answers become RosterPacket and DiscoverItems, others a plain IQ. */
	public static IQ parseIQ(XmlPullParser parser) throws Exception {
		String id = attribute(parser, "id");
		String to = attribute(parser, "to");
		String from = attribute(parser, "from");
		IQ.Type type = IQ.Type.fromString(attribute(parser, "type"));
		IQ iq = null;
		String errorCondition = null;
		PacketAttributes childAttributes = new PacketAttributes();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				if ("error".equals(name)) {
					errorCondition = firstChildName(parser);
				} else if (iq == null && RosterPacket.NAMESPACE.equals(namespace)) {
					iq = parseRoster(parser);
				} else if (iq == null && DiscoverItems.NAMESPACE.equals(namespace)) {
					iq = parseDiscoverItems(parser);
				} else if (iq == null) {
					// Keeps the child's attributes and the texts of its children by name (e.g.
					// bind's jid).
					readAttributes(parser, childAttributes);
					int childDepth = parser.getDepth();
					while (true) {
						int e = parser.next();
						if (e == XmlPullParser.START_TAG) {
							String n = parser.getName();
							readAttributes(parser, childAttributes);
							if (parser.getDepth() == childDepth + 1) {
								String text = readText(parser);
								if (text != null) {
									childAttributes.addAttribute(n, text);
								}
							}
						} else if ((e == XmlPullParser.END_TAG && parser.getDepth() == childDepth)
								|| e == XmlPullParser.END_DOCUMENT) {
							break;
						}
					}
				} else {
					skipElement(parser);
				}
			} else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		if (iq == null) {
			iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return null;
				}
			};
		}
		for (String key : childAttributes.getAttributeNames()) {
			iq.getChildAttributes().addAttribute(key, childAttributes.getAttributeValue(key));
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setType(type);
		iq.setErrorCondition(errorCondition);
		return iq;
	}

	private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
		RosterPacket roster = new RosterPacket();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				// Smack 3.x reads subscription and ask into the item's type and status, and group
				// children into its groups. Here those two attributes land among the free
				// attributes, and group children are skipped.
				RosterPacket.Item item = new RosterPacket.Item(attribute(parser, "jid"), attribute(parser, "name"));
				item.setGroup("true".equals(attribute(parser, "group")));
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String name = parser.getAttributeName(i);
					if (!"jid".equals(name) && !"name".equals(name) && !"group".equals(name)) {
						item.attributes.addAttribute(name, parser.getAttributeValue(i));
					}
				}
				roster.addRosterItem(item);
				skipElement(parser);
			} else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return roster;
	}

	private static DiscoverItems parseDiscoverItems(XmlPullParser parser) throws Exception {
		DiscoverItems items = new DiscoverItems();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				DiscoverItems.Item item = new DiscoverItems.Item(attribute(parser, "jid"));
				item.setName(attribute(parser, "name"));
				items.addItem(item);
				skipElement(parser);
			} else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return items;
	}

	/** The registered provider for the element, by its namespace or else by none; null skips it. */
	private static PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String name = parser.getName();
		String namespace = parser.getNamespace();
		Object provider = ProviderManager.getInstance().getExtensionProvider(name, namespace);
		if (provider == null) {
			provider = ProviderManager.getInstance().getExtensionProvider(name, "");
		}
		// Smack 3.x also accepts a registered Class and fills it by introspection. With no
		// provider, it keeps the element as a DefaultPacketExtension. Here both cases skip the
		// element and give null.
		if (provider instanceof PacketExtensionProvider) {
			return ((PacketExtensionProvider) provider).parseExtension(parser);
		}
		skipElement(parser);
		return null;
	}

	/** The name of the first child element; the parser ends on the element's end tag. */
	public static String firstChildName(XmlPullParser parser) throws Exception {
		String first = null;
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && first == null) {
				first = parser.getName();
			} else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				return first;
			}
		}
	}

	/** The element's text, or null when it has child elements; ends on its end tag. */
	private static String readText(XmlPullParser parser) throws Exception {
		StringBuilder sb = new StringBuilder();
		boolean children = false;
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.TEXT) {
				sb.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				children = true;
			} else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				return children ? null : sb.toString();
			}
		}
	}

	public static void skipElement(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}

	public static String attribute(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (name.equals(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	private static void readAttributes(XmlPullParser parser, PacketAttributes attributes) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			if (!name.startsWith("xmlns")) {
				attributes.addAttribute(name, parser.getAttributeValue(i));
			}
		}
	}
}

package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: the roster query (jabber:iq:roster). The
 * fork flags group chats among the items (Item.isGroup) and keeps free attributes on each item.
 */
public class RosterPacket extends IQ {

	public static final String NAMESPACE = "jabber:iq:roster";

	private final List<Item> mItems = new ArrayList<Item>();

	public void addRosterItem(Item item) {
		synchronized (mItems) {
			mItems.add(item);
		}
	}

	public Collection<Item> getRosterItems() {
		synchronized (mItems) {
			return Collections.unmodifiableList(new ArrayList<Item>(mItems));
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		synchronized (mItems) {
			for (Item item : mItems) {
				sb.append("<item jid=\"").append(StringUtils.escapeForXML(item.getUser())).append('"');
				appendAttribute(sb, "name", item.getName());
				if (item.isGroup()) {
					sb.append(" group=\"true\"");
				}
				item.attributes.appendXML(sb);
				sb.append("/>");
			}
		}
		sb.append("</query>");
		return sb.toString();
	}

	/**
	 * Smack 3.x items also carry a subscription type, an ask status and group names, and write
	 * them as XML. These items have none of them.
	 */
	public static class Item {

		public final PacketAttributes attributes = new PacketAttributes();

		private final String mUser;
		private final String mName;
		private boolean mGroup;

		public Item(String user, String name) {
			mUser = user;
			mName = name;
		}

		public String getUser() {
			return mUser;
		}

		public String getName() {
			return mName;
		}

		public boolean isGroup() {
			return mGroup;
		}

		public void setGroup(boolean group) {
			mGroup = group;
		}
	}
}

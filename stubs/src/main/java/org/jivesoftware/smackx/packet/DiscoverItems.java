package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: the service discovery items query
 * (http://jabber.org/protocol/disco#items); asked of an org group, it lists the members.
 */
public class DiscoverItems extends IQ {

	public static final String NAMESPACE = "http://jabber.org/protocol/disco#items";

	private final List<Item> mItems = new ArrayList<Item>();

	public void addItem(Item item) {
		synchronized (mItems) {
			mItems.add(item);
		}
	}

	public Iterator<Item> getItems() {
		synchronized (mItems) {
			return new ArrayList<Item>(mItems).iterator();
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		synchronized (mItems) {
			for (Item item : mItems) {
				sb.append("<item jid=\"").append(StringUtils.escapeForXML(item.getEntityID())).append('"');
				if (item.getName() != null) {
					sb.append(" name=\"").append(StringUtils.escapeForXML(item.getName())).append('"');
				}
				sb.append("/>");
			}
		}
		sb.append("</query>");
		return sb.toString();
	}

	/**
	 * Smack 3.x items also carry a node and an action, and the query a node. Here only jid and
	 * name exist.
	 */
	public static class Item {

		private final String mEntityID;
		private String mName;

		public Item(String entityID) {
			mEntityID = entityID;
		}

		public String getEntityID() {
			return mEntityID;
		}

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			mName = name;
		}
	}
}

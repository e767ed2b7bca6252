package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: the free XML attributes the fork keeps on
 * a message, its bodies and its event extension (Message.attributes, Body.attributes,
 * MessageEvent.mAttris).
 */
public class PacketAttributes {

	private final Map<String, String> mAttributes = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	/** A null value is not written. */
	public void addAttribute(String name, String value) {
		if (value == null) {
			mAttributes.remove(name);
		} else {
			mAttributes.put(name, value);
		}
	}

	public String getAttributeValue(String name) {
		return mAttributes.get(name);
	}

	public Collection<String> getAttributeNames() {
		synchronized (mAttributes) {
			return new java.util.ArrayList<String>(mAttributes.keySet());
		}
	}

	public void appendXML(StringBuilder sb) {
		synchronized (mAttributes) {
			for (Map.Entry<String, String> e : mAttributes.entrySet()) {
				sb.append(' ').append(e.getKey()).append("=\"").append(StringUtils.escapeForXML(e.getValue())).append('"');
			}
		}
	}
}

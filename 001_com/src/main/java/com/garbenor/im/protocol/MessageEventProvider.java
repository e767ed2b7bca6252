/*
 * Turns the event element of a message into a MessageEvent. Each attribute of its start tag is
 * copied, then the parser reads on, joining all text, until the element's own end tag.
 */
package com.garbenor.im.protocol;

import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the &lt;event&gt; child of a message: its attributes (kind, type, subtype ...) and its
 * text.
 */
public class MessageEventProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MessageEvent event = new MessageEvent();
		for(int index = 0;index < parser.getAttributeCount();++index){
			event.mAttris.addAttribute(parser.getAttributeName(index), parser.getAttributeValue(index));
		}
		StringBuilder sb = new StringBuilder();
		// The start tag's depth marks the matching end tag; the end tags of nested elements come
		// at greater depths, and their text is joined in too.
		int depth = parser.getDepth();
		while(true){
			int type = parser.next();
			if(type == XmlPullParser.TEXT){
				sb.append(parser.getText());
			}else if((type == XmlPullParser.END_TAG && parser.getDepth() == depth) 
					|| type == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		event.setContent(sb.toString());
		return event;
	}

}

package com.garbenor.im;

import org.jivesoftware.smack.packet.Message;

/**
 * Writes the extra body attributes of one message type when a message is sent, and reads them
 * back into the XMessage when one is received.
 */
public interface MessageTypeProcessor {
	
	public void onBuildSendXmlAttribute(Message message,XMessage xm,Message.Body body);
	
	public void onParseReceiveAttribute(XMessage xm,Message m,Message.Body body);
}

/*
 * Carries an apply item across an XMPP message through body attributes. On send, status, typename,
 * applyinfo and id are copied from the item attached to the XMessage. On receive, an item is
 * rebuilt from those same attributes plus the body text and attached to the XMessage.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.packet.Message;

public class ApplyMessageTypeProcessor implements MessageTypeProcessor{

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, org.jivesoftware.smack.packet.Message.Body body) {
		MessageApplyItem item = WQMessageUtils.getMessageApplyItem(xm);
		// A message with no attached item is sent without these attributes.
		if(item != null){
			body.attributes.addAttribute("status", item.mStatus);
			body.attributes.addAttribute("typename", item.mTypeContent);
			body.attributes.addAttribute("applyinfo", item.mApplyInfo);
			body.attributes.addAttribute("id", item.getId());
		}
	}
	
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m,
			org.jivesoftware.smack.packet.Message.Body body) {
		MessageApplyItem item = onCreateMessageApplyItem(xm, m, body);
		if(item != null){
			WQMessageUtils.setMessageApplyItem(xm, item);
		}
	}
	
	/**
	 * No attribute supplies the third constructor argument, so it is null; the body text goes in
	 * last.
	 */
	public MessageApplyItem onCreateMessageApplyItem(XMessage xm, Message m,Message.Body body){
		return new MessageApplyItem(body.attributes.getAttributeValue("id"), 
				body.attributes.getAttributeValue("status")
				, null, body.attributes.getAttributeValue("applyinfo"), 
				body.attributes.getAttributeValue("typename"),body.getMessage());
	}
}

package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.packet.Message;

/**
 * Modify messages carry the id of the changed record as the "id" attribute.
 */
public class ModifyMessageTypeProcessor implements MessageTypeProcessor{

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		String id = WQMessageUtils.getModifyId(xm);
		if(id != null){
			body.attributes.addAttribute("id", id);
		}
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		WQMessageUtils.setModifyId(xm, body.attributes.getAttributeValue("id"));
	}
}

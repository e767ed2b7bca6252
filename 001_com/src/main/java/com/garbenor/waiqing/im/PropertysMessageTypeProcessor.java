/*
 * Carries a message's Propertys extra as a json attribute of the XMPP body: it is written on send
 * when the extra is a Propertys and read back into one on receive.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;

public class PropertysMessageTypeProcessor implements MessageTypeProcessor{

	@Override
	public void onBuildSendXmlAttribute(Message packet, XMessage xm, Message.Body body) {
		Object obj = xm.getExtObj();
		if (obj != null && obj instanceof Propertys){
			Propertys p = (Propertys)obj;
			body.attributes.addAttribute("json", p.toString());
		}
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message packet, Message.Body body) {
		String json = body.attributes.getAttributeValue("json");
		// Always sets a Propertys, even when the attribute is absent, parsing through
		// safeToJsonObject.
		Propertys p = new Propertys(WUtils.safeToJsonObject(json));
		xm.setExtObj(p);
	}

}

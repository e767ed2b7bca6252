/*
 * Base for message types whose payload is JSON in the body's "json" attribute. It adds nothing on
 * send; on receive it parses the attribute and passes the object to onHandleJson.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public abstract class MessageTypeJsonProcessor implements MessageTypeProcessor{

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm,
			Message.Body body) {
	}
	
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		String json = body.attributes.getAttributeValue("json");
		// A missing or malformed attribute, or an error thrown by onHandleJson, is printed and
		// dropped, so a receive never fails here.
		try {
			JSONObject jo = new JSONObject(json);
			onHandleJson(jo, xm, m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract void onHandleJson(JSONObject jo,XMessage xm, Message m);

}

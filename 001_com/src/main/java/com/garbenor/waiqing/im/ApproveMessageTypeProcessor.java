/*
 * Carries an approval message's details as a "json" body attribute. On send the stored json is
 * copied onto the body; on receive it is stored back on the message, and the agreed flag is taken
 * from it.
 */
package com.garbenor.waiqing.im;

import android.text.TextUtils;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;

/**
 * Approval-result messages carry their details as a "json" attribute; the agreed flag comes from it.
 */
public class ApproveMessageTypeProcessor implements MessageTypeProcessor{

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		String json = WQMessageUtils.getJson(xm);
		if(!TextUtils.isEmpty(json)){
			body.attributes.addAttribute("json", json);
		}
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		String json = body.attributes.getAttributeValue("json");
		// An empty or missing attribute leaves the message's json and agreed flag unset.
		if(!TextUtils.isEmpty(json)){
			WQMessageUtils.setJson(xm, json);
			WQMessageUtils.setApplyAgreed(xm, new ApproveMessageJson(WUtils.safeToJsonObject(json)).agree);
		}
	}
}

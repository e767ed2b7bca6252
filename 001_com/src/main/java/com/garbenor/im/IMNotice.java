/*
 * Copies sender, type, subtype, content and every attribute of a Smack MessageEvent into plain
 * public fields; isType compares the type null-safely.
 */
package com.garbenor.im;

import android.text.TextUtils;

import java.util.HashMap;

import org.jivesoftware.smack.packet.MessageEvent;

public class IMNotice{
	public HashMap<String, String> mAttributes = new HashMap<String, String>();
	public String mFromId;
	public String mFromName;
	public String mType;
	public String mSubType;
	public String mContent;
	public long mTime;
	
	public IMNotice(String fromId,String fromName,MessageEvent event){
		mFromId = fromId;
		mFromName = fromName;
		mType = event.mAttris.getAttributeValue("type");
		mSubType = event.mAttris.getAttributeValue("subtype");
		mContent = event.getContent();
		
		// Replaces the field's initial map, so each notice holds exactly the event's attributes.
		mAttributes = new HashMap<String, String>();
		for(String key : event.mAttris.getAttributeNames()){
			mAttributes.put(key, event.mAttris.getAttributeValue(key));
		}
		
	}
	
	public boolean isType(String type){
		// True when both are null, false when only one is.
		return TextUtils.equals(type, mType);
	}
}

/*
 * Holds one comment parsed from JSON: author id and name, avatar, text, timestamp, the id of the
 * item it belongs to, and an optional voice attachment. After parsing, the same JSON object is
 * also handed to a property bag.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.voice.Voice;

import org.json.JSONObject;

public class Comment extends IDObject {

	private static final long serialVersionUID = 1L;

	public Comment(String id){
		super(id);
	}
	
	public String uid;
	public String uname;
	public String reports_id;
	public String avatar;
	public String content;
	public long time;
	
	@JsonAnnotation(jsonKey="voice,voices",listItem=Voice.class)
	public Voice voice;
	
	public Propertys mPropertys = new Propertys();
	
	public void onJsonParseEnd(JSONObject jo) {
		mPropertys.setValues(jo);
	}
	
	
}

/*
 * A comment record built from JSON. Its id comes from "comm_id", which must be present or the
 * constructor throws JSONException, and JsonParseUtils.parse then fills the remaining fields from
 * the same object.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.a.voice.Voice;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends IDObject{
	
	private static final long serialVersionUID = 1L;

    
    public String uid;
    public String name;
    public String avatar;
    public long time;
    public String content;
    public String reply_user_id;
    public String reply_user_name;
    @JsonAnnotation(listItem=Voice.class)
    public Voice voice;
    
    public Comment(JSONObject jo) throws JSONException{
    	super(jo.getString("comm_id"));
    	JsonParseUtils.parse(jo, this);
    }
}

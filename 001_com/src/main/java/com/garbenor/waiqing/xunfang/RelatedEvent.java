package com.garbenor.waiqing.xunfang;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.ui.a.voice.Voice;

import java.util.Collections;
import java.util.List;

/**
 * The incident a follow-up refers to, as the follow-up's "related_event" snapshot holds it:
 * alarm_id, uid, name, phone, time (seconds), content, pics and voice.
 */
@JsonImplementation(idJsonKey="alarm_id,id")
public class RelatedEvent extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String uid,name,phone,content;
	public long time;
	
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = Collections.emptyList();
	
	@JsonAnnotation(listItem=Voice.class)
	public Voice voice;

	public RelatedEvent(String id) {
		super(id);
	}
}

/*
 * Base record holding text, voice, picture paths, coordinates and address. It exposes them through
 * the TextPicVoiceProtocol and LocationInterface getters, so view updaters can render any
 * subclass, such as CollectReport.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.ui.a.viewbuilder.TextPicVoiceProtocol;
import com.garbenor.waiqing.ui.a.voice.Voice;

import java.util.Collections;
import java.util.List;

public class Content extends IDObject implements TextPicVoiceProtocol, LocationInterface{
	
	private static final long serialVersionUID = 1L;
	
	public Content(String id) {
		super(id);
	}
	
	
	public String content;
	
	@JsonAnnotation(listItem=Voice.class)
	public Voice voice;
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = Collections.emptyList();
	public double lng;
	public double lat;
	public String location;
	
	@Override
	public String getContent() {
		return content;
	}
	@Override
	public Voice getVoice() {
		return voice;
	}
	@Override
	public List<String> getPics() {
		return pics;
	}
	@Override
	public double getLat() {
		return lat;
	}
	@Override
    public double getLng() {
		return lng;
	}
	@Override
    public String getLocation() {
		return location;
	}
}

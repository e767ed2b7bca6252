package com.garbenor.waiqing.ui.a.viewbuilder;

import com.garbenor.waiqing.ui.a.voice.Voice;

import java.util.List;

/**
 * A record shown as text, photos and a voice clip.
 */
public interface TextPicVoiceProtocol{
	public String getContent();
	public List<String> getPics();
	public Voice getVoice();
}

package com.garbenor.common.voice;

/**
 * A voice clip that VoicePlayer can play: the local file it plays from.
 */
public interface VoicePath {
	
	public String getVoiceFilePath();
}

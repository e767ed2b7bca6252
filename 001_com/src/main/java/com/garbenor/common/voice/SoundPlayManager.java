/*
 * Plays a raw sound with a new MediaPlayer on each call and frees it once the sound ends; a
 * resource that cannot be opened plays nothing.
 */
package com.garbenor.common.voice;

import android.media.MediaPlayer;

import com.garbenor.core.XApplication;

/**
 * Plays short sounds of the app's raw resources.
 */
public class SoundPlayManager {
	
	public static void playSound(int rawResId){
		MediaPlayer mp = MediaPlayer.create(XApplication.getApplication(), rawResId);
		if(mp == null){
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}
}

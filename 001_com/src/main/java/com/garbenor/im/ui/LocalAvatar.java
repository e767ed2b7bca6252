package com.garbenor.im.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own avatars of constant conversations (bulletin, warnings ...).
 */
public class LocalAvatar {
	
	private static final Map<String, Integer> sAvatars = new HashMap<String, Integer>();
	
	public static void registerAvatarResId(String id,int resId){
		synchronized (sAvatars) {
			sAvatars.put(id, resId);
		}
	}
	
	/**
	 * 0 when the id has none.
	 */
	public static int getAvatarResId(String id){
		synchronized (sAvatars) {
			Integer resId = sAvatars.get(id);
			return resId == null ? 0 : resId;
		}
	}
}

package com.garbenor.im.recentchat;

import android.content.Context;

import com.garbenor.im.XMessage;

/**
 * The text a recent chat shows for its last message of one type.
 */
public interface ContentProvider {
	
	public String getContent(Context context,XMessage xm);
}

/*
 * Opens ChoosePictureActivity with this plugin's request code, then turns each picture it returns
 * into a photo message sent through the chat activity.
 */
package com.garbenor.im.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;

import java.util.ArrayList;

/**
 * Sends pictures chosen in the album; type is the panel entry's kind (1 pictures).
 */
public class TypeSendPlugin extends SendPlugin{
	
	private final int mType;

	public TypeSendPlugin(String name,int icon,int type) {
		super(name, icon);
		mType = type;
	}

	@Override
	public void onSend(ChatActivity activity) {
		Intent intent = new Intent(activity, ChoosePictureActivity.class);
		// The most pictures the chooser lets the user pick.
		intent.putExtra("maxchoosecount", 9);
		activity.startActivityForResult(intent, getRequestCode());
	}
	
	@Override
	public boolean useActivityResult() {
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(ChatActivity activity, Intent data) {
		// A result may carry one picture in "path" and a list in "pics"; both are gathered, the
		// single path first, and an empty result sends nothing.
		ArrayList<String> paths = new ArrayList<String>();
		String path = data.getStringExtra("path");
		if(!TextUtils.isEmpty(path)){
			paths.add(path);
		}
		ArrayList<Object> pics = (ArrayList<Object>)data.getSerializableExtra("pics");
		if(pics != null){
			for(Object o : pics){
				// An IDObject gives its id as the path; anything else gives its string form.
				paths.add(o instanceof com.garbenor.core.IDObject ? ((com.garbenor.core.IDObject)o).getId() : String.valueOf(o));
			}
		}
		for(String p : paths){
			// One message per picture, each with a fresh id, made through the app's factory.
			XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_PHOTO);
			xm.setFilePath(p);
			activity.requestSendMessage(xm, true);
		}
	}
}

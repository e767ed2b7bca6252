package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.im.XMessage;

import java.util.ArrayList;

/**
 * Opens the IM screens.
 */
public class ActivityType {
	
	/**
	 * type 2 a group chat, 3 an org group chat; any other (1, 6 ...) a single chat with a user.
	 */
	public static void launchChatActivity(Activity activity,int type,String id,String name){
		Class<? extends Activity> c = type == 2 ? IMGlobalSetting.groupChatActivityClass 
				: type == 3 ? IMGlobalSetting.discussionChatActivityClass : IMGlobalSetting.singleChatActivityClass;
		Intent intent = new Intent(activity, c);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("fromtype", type == 2 || type == 3 ? type : 1);
		activity.startActivity(intent);
	}
	
	/**
	 * Chooses where to forward the message; extras of b go along (title, dialog_msg ...).
	 */
	public static void launchForwardMessageActivity(Activity activity,XMessage xm,Bundle b){
		Intent intent = new Intent(activity, IMGlobalSetting.forwardActivityClass);
		if(b != null){
			intent.putExtras(b);
		}
		intent.putExtra("xmessage", xm);
		activity.startActivity(intent);
	}
	
	/**
	 * Chooses where to send the pictures; the choosing screen's result comes back with requestCode.
	 */
	public static void launchForwardMessageActivity(Activity activity,ArrayList<String> pics,int requestCode,Bundle b){
		Intent intent = new Intent(activity, IMGlobalSetting.forwardActivityClass);
		if(b != null){
			intent.putExtras(b);
		}
		intent.putExtra("pics", pics);
		activity.startActivityForResult(intent, requestCode);
	}
}

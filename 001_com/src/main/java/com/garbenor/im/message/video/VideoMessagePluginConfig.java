package com.garbenor.im.message.video;

import android.content.Intent;
import android.provider.MediaStore;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;

/**
 * The video message type: each chat screen gets a video chooser in its panel.
 */
public class VideoMessagePluginConfig extends MessagePlugin.PluginConfig implements ActivityBasePlugin{
	
	/** 1 records a video, 2 picks one that exists. */
	protected int mChooseType = 1;
	
	public VideoMessagePluginConfig() {
		super(XMessage.TYPE_VIDEO);
	}
	
	@Override
	public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity) {
		activity.registerChooseProvider(new ExIMChooseVideoProvider(activity.generateRequestCode()).setChooseType(mChooseType));
		return this;
	}
	
	/**
	 * A panel entry that records (choose type 1) or picks (2) a video and sends it; its result
	 * comes back with the request code given.
	 */
	public static class ExIMChooseVideoProvider extends SendPlugin{
		
		private String mTitle;
		
		private int mChooseType = 1;
		
		private final int mRequestCode;
		
		public ExIMChooseVideoProvider(int requestCode){
			super("video", 0);
			mRequestCode = requestCode;
		}
		
		@Override
		public int getRequestCode() {
			return mRequestCode;
		}
		
		public ExIMChooseVideoProvider setTitle(String title){
			mTitle = title;
			return this;
		}
		
		public ExIMChooseVideoProvider setChooseType(int chooseType){
			mChooseType = chooseType;
			return this;
		}
		
		@Override
		public String getName() {
			return mTitle == null ? super.getName() : mTitle;
		}

		@Override
		public void onSend(ChatActivity activity) {
			Intent intent;
			if(mChooseType == 2){
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
			}else{
				intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			}
			activity.startActivityForResult(intent, getRequestCode());
		}
		
		@Override
		public boolean useActivityResult() {
			return true;
		}
		
		@Override
		protected void onActivityResult(ChatActivity activity, Intent data) {
			VideoSendPlugin.sendVideo(activity, data.getData());
		}
	}
}

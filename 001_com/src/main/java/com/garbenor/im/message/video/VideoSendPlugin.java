/*
 * Starts the camera app's video capture, limited to 15 seconds. When the capture returns,
 * sendVideo copies the video into the IM file folder as a new video message and sends it. The
 * video chooser of the video message type calls sendVideo too.
 */
package com.garbenor.im.message.video;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.FileHelper;

import java.io.File;

/**
 * Records a video with the device's camera app and sends it.
 */
public class VideoSendPlugin extends SendPlugin{
	
	public VideoSendPlugin(String name,int icon) {
		super(name, icon);
	}

	@Override
	public void onSend(ChatActivity activity) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
		activity.startActivityForResult(intent, getRequestCode());
	}
	
	@Override
	public boolean useActivityResult() {
		return true;
	}
	
	@Override
	protected void onActivityResult(ChatActivity activity, Intent data) {
		sendVideo(activity, data.getData());
	}
	
	/**
	 * The video at uri, copied into the IM file folder, is sent to the chat.
	 */
	static void sendVideo(ChatActivity activity,Uri uri){
		// A result without a URI sends nothing.
		if(uri == null){
			return;
		}
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VIDEO);
		// The file is named by the new message's id plus ".mp4", so each message gets its own
		// copy.
		String path = IMKernel.getInstance().getFileFolder() + File.separator + xm.getId() + ".mp4";
		try{
			if(!FileHelper.copyToFile(activity.getContentResolver().openInputStream(uri), path)){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// A failed or throwing copy has already returned, so a message is only sent after its file
		// was written.
		xm.setFilePath(path);
		activity.requestSendMessage(xm, true);
	}
}

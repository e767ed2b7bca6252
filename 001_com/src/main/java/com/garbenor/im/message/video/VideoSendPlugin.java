package com.garbenor.im.message.video;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
		if(uri == null){
			return;
		}
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VIDEO);
		String path = IMKernel.getInstance().getFileFolder() + File.separator + xm.getId() + ".mp4";
		InputStream is = null;
		OutputStream os = null;
		try{
			is = activity.getContentResolver().openInputStream(uri);
			os = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while((n = is.read(buf)) != -1){
				os.write(buf, 0, n);
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			try{
				if(is != null){
					is.close();
				}
				if(os != null){
					os.close();
				}
			}catch(Exception e){
			}
		}
		xm.setFilePath(path);
		activity.requestSendMessage(xm, true);
	}
}

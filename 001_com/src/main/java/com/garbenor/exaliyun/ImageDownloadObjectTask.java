package com.garbenor.exaliyun;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.task.GetObjectTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EntityUtils;

/**
 * Fetches an image by the URL the upload handed out, from the object host or from the image
 * service; getResult reads it and getInputStream hands it to the image loader.
 */
public class ImageDownloadObjectTask extends GetObjectTask {
	
	public ImageDownloadObjectTask(String imageUri) throws OSSException {
		super(DownloadObjectTask.getBucketName(imageUri), getImageKey(imageUri));
	}
	
	private byte[] mData;
	
	/**
	 * An image service URL ends its key with "@" and the processing wanted; the stored object is
	 * the key before it.
	 */
	static String getImageKey(String imageUri){
		String key = DownloadObjectTask.getObjectKey(imageUri);
		int at = key.indexOf('@');
		return at > 0 ? key.substring(0, at) : key;
	}
	
	public void getResult() throws IOException {
		mData = EntityUtils.toByteArray(execute().getEntity());
	}
	
	/** The image read by getResult. */
	public InputStream getInputStream(){
		return new ByteArrayInputStream(mData);
	}
}

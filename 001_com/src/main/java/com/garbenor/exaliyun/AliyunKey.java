package com.garbenor.exaliyun;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.http.OSSHttpTool;

/**
 * The app's object-store account: the bucket its files go to, its access id and key, and the
 * object URLs it hands out, on the configured object store (the cloud host names stay for URLs
 * of that form, whose objects DownloadObjectTask or ImageDownloadObjectTask fetch by the bucket
 * and key that they read from the URL).
 */
public class AliyunKey {

	public static final String OSS_BUCKET_NAME = "xbqw";
	
	public static final String OSS_ACCESSID = "YOUR_OSS_ACCESS_ID";
	
	public static final String OSS_ACCESSKEY = "YOUR_OSS_ACCESS_KEY";
	
	public static final String OSS_HOST = "oss.aliyuncs.com";
	
	// The image service host starts with the bucket, as the object host does.
	public static final String OSS_IMAGE_SERVICE = OSS_BUCKET_NAME + ".img.aliyuncs.com";
	
	/**
	 * The URL of an object of the app's bucket on the object store at oss.endpoint, e.g.
	 * http://127.0.0.1:8080/xbqw/xbqw/pic/1001/2026/12/16/UUID.png.
	 */
	public static String getObjectUrl(String key) throws OSSException {
		return OSSHttpTool.getEndPoint() + "/" + OSS_BUCKET_NAME + "/" + key;
	}
}

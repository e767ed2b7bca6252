package com.garbenor.exaliyun;

/**
 * The app's object-store account: the bucket its files go to, its access id and key, and the
 * host names that the object URLs it hands out carry (the object itself is fetched through
 * DownloadObjectTask or ImageDownloadObjectTask, which read the bucket and key from the URL).
 */
public class AliyunKey {

	public static final String OSS_BUCKET_NAME = "xbqw";
	
	public static final String OSS_ACCESSID = "YOUR_OSS_ACCESS_ID";
	
	public static final String OSS_ACCESSKEY = "YOUR_OSS_ACCESS_KEY";
	
	public static final String OSS_HOST = "oss.aliyuncs.com";
	
	// The image service host starts with the bucket, as the object host does.
	public static final String OSS_IMAGE_SERVICE = OSS_BUCKET_NAME + ".img.aliyuncs.com";
}

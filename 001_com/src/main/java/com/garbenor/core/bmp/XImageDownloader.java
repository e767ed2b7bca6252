package com.garbenor.core.bmp;

import android.content.Context;
import android.net.Uri;

import com.garbenor.exaliyun.AliyunKey;
import com.garbenor.exaliyun.ImageDownloadObjectTask;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application's image downloader; subclasses may fetch images another way. Images on the
 * object store (the URLs the upload hands out) are read through the object store client.
 */
public class XImageDownloader extends BaseImageDownloader {

	public XImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		String host = Uri.parse(imageUri).getHost();
		if(host != null && (host.endsWith("." + AliyunKey.OSS_HOST) || host.equals(AliyunKey.OSS_IMAGE_SERVICE))){
			ImageDownloadObjectTask tsk = new ImageDownloadObjectTask(imageUri);
			tsk.setAccessId(AliyunKey.OSS_ACCESSID);
			tsk.setAccessKey(AliyunKey.OSS_ACCESSKEY);
			tsk.getResult();
			return tsk.getInputStream();
		}
		return super.getStreamFromNetwork(imageUri, extra);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		// the app also loads plain file paths (a camera shot's, WaterMarkHandler)
		return imageUri.startsWith("/") ? getStreamFromFile("file://" + imageUri, extra) : super.getStreamFromOtherSource(imageUri, extra);
	}
}

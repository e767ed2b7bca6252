/*
 * Image loader that fetches network images through an OSS ImageDownloadObjectTask instead of plain
 * HTTP: getStreamFromNetwork delegates to getStreamFromOtherSource, which runs the task and
 * returns its stream.
 */
package com.garbenor.waiqing.aliyun;

import android.content.Context;

import com.garbenor.core.bmp.XImageDownloader;
import com.garbenor.exaliyun.ImageDownloadObjectTask;

import java.io.IOException;
import java.io.InputStream;

public class AliyunImageDownloader extends XImageDownloader{
	
	public AliyunImageDownloader(Context context) {
		super(context);
	}
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		ImageDownloadObjectTask tsk = new ImageDownloadObjectTask(imageUri);
		tsk.setAccessId("YOUR_OSS_ACCESS_ID");
		tsk.setAccessKey("YOUR_OSS_ACCESS_KEY");
		// The task must run through getResult before its input stream is read.
		tsk.getResult();
		return tsk.getInputStream();
	}
	
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		return getStreamFromOtherSource(imageUri, extra);
	}
	
}

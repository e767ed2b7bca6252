package com.garbenor.exaliyun;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.http.OSSHttpTool;
import com.aliyun.android.exoss.task.GetObjectTask;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpEventCanceller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Downloads the object of a URL the upload handed out (oss.endpoint/bucket/key, or the cloud
 * form http://bucket.host/key) into a local file, reporting progress and cancellation through the
 * given event.
 */
public class DownloadObjectTask extends GetObjectTask {
	
	public DownloadObjectTask(String objectUri, String filePath, Event e) throws OSSException {
		super(getBucketName(objectUri), getObjectKey(objectUri));
		mFilePath = filePath;
		mEvent = e;
	}
	
	private String mFilePath;
	private Event mEvent;
	
	/**
	 * The bucket is the first label of the URL's host, or the first part of the path on the
	 * object store at oss.endpoint (AliyunKey.getObjectUrl); a bare key (no host) is in the app's
	 * bucket.
	 */
	static String getBucketName(String objectUri){
		String host = URI.create(objectUri).getHost();
		if(host == null){
			return AliyunKey.OSS_BUCKET_NAME;
		}
		String path = getStorePath(objectUri);
		if(path != null){
			return path.substring(0, path.indexOf('/'));
		}
		int dot = host.indexOf('.');
		return dot > 0 ? host.substring(0, dot) : host;
	}
	
	/**
	 * The key is the URL's path without its leading "/" (on the object store at oss.endpoint,
	 * without the bucket too); a bare key is taken as it is.
	 */
	static String getObjectKey(String objectUri){
		String path = getStorePath(objectUri);
		if(path != null){
			return path.substring(path.indexOf('/') + 1);
		}
		URI uri = URI.create(objectUri);
		String key = uri.getHost() == null ? objectUri : uri.getRawPath();
		while(key != null && key.startsWith("/")){
			key = key.substring(1);
		}
		return key;
	}
	
	/** "bucket/key" of a URL on the object store at oss.endpoint; null for another URL. */
	private static String getStorePath(String objectUri){
		try{
			String endPoint = OSSHttpTool.getEndPoint() + "/";
			return objectUri.startsWith(endPoint) ? objectUri.substring(endPoint.length()) : null;
		}catch(OSSException e){
			return null;
		}
	}
	
	@Override
	protected HttpUriRequest generateHttpRequest() {
		HttpUriRequest request = super.generateHttpRequest();
		// Registered before the request is sent, so cancelling the event aborts it.
		mEvent.setCanceller(new HttpEventCanceller(request));
		return request;
	}
	
	/** Writes the object to the file; a failed download leaves no file behind. */
	public void getResult() throws IOException {
		HttpEntity entity = execute().getEntity();
		File file = new File(mFilePath);
		if(file.getParentFile() != null){
			file.getParentFile().mkdirs();
		}
		long total = entity.getContentLength();
		long done = 0;
		InputStream is = entity.getContent();
		OutputStream os;
		try{
			os = new FileOutputStream(file);
		}catch(IOException ex){
			is.close();
			throw ex;
		}
		boolean ok = false;
		try{
			byte[] buffer = new byte[8192];
			int read;
			while((read = is.read(buffer)) != -1){
				os.write(buffer, 0, read);
				done += read;
				if(total > 0){
					mEvent.setProgress((int) (done * 100 / total));
				}
			}
			ok = true;
		}finally{
			is.close();
			os.close();
			if(!ok){
				file.delete();
			}
		}
	}
}

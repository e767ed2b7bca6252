/*
 * Replacement of the Aliyun OSS client's request base (com.aliyun.android.exoss.task), written
 * from the app's callers: one signed request on an object (bucket and key) of the object store
 * at OSSHttpTool.getEndPoint(), sent with Apache HttpClient so that aborting it stops it.
 */
package com.aliyun.android.exoss.task;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.http.HttpMethod;
import com.aliyun.android.exoss.http.OSSHttpTool;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class Task {

	/** The object store's base URL, e.g. http://127.0.0.1:8080. */
	protected final String OSS_END_POINT;
	/** Its host (and port), as the Host header names it. */
	protected final String OSS_HOST;

	protected final OSSHttpTool httpTool = new OSSHttpTool();
	protected final HttpMethod httpMethod;
	protected String accessId;
	protected String accessKey;

	private final String mBucketName;
	private final String mObjectKey;

	protected Task(HttpMethod method, String bucketName, String objectKey) throws OSSException {
		if (bucketName == null || bucketName.length() == 0 || objectKey == null
				|| objectKey.length() == 0) {
			throw new OSSException("bucket and object key are required");
		}
		httpMethod = method;
		mBucketName = bucketName;
		mObjectKey = objectKey;
		OSS_END_POINT = OSSHttpTool.getEndPoint();
		OSS_HOST = URI.create(OSS_END_POINT).getRawAuthority();
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getBucketName() {
		return mBucketName;
	}

	public String getObjectKey() {
		return mObjectKey;
	}

	/** The signed request this task sends. */
	protected abstract HttpUriRequest generateHttpRequest();

	/**
	 * Sends the request; returns the answer when it is a success, else throws. The caller reads
	 * the answer's entity.
	 */
	protected HttpResponse execute() throws OSSException {
		HttpUriRequest request = generateHttpRequest();
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				if (response.getEntity() != null) {
					EntityUtils.consume(response.getEntity());
				}
				throw new OSSException(httpMethod + " " + request.getURI() + " failed: HTTP " + status);
			}
			return response;
		} catch (IOException e) {
			request.abort();
			throw new OSSException(httpMethod + " " + request.getURI() + " failed: " + e, e);
		}
	}
}

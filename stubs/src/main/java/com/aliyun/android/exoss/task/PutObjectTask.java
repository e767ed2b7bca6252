/*
 * Replacement of the Aliyun OSS client's upload (com.aliyun.android.exoss.task), written from the
 * app's callers: a PUT of an object with its metadata; the subclass makes the request and its
 * body.
 */
package com.aliyun.android.exoss.task;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.http.HttpMethod;
import com.aliyun.android.exoss.model.ObjectMetaData;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class PutObjectTask extends Task {

	private final ObjectMetaData mObjectMetaData = new ObjectMetaData();

	public PutObjectTask(String bucketName, String objectKey, String contentType) throws OSSException {
		super(HttpMethod.PUT, bucketName, objectKey);
		mObjectMetaData.setContentType(contentType);
	}

	public ObjectMetaData getObjectMetaData() {
		return mObjectMetaData;
	}

	/** Uploads the object; returns its ETag, or null when the store gives none. */
	public String getResult() throws OSSException {
		HttpResponse response = execute();
		try {
			if (response.getEntity() != null) {
				EntityUtils.consume(response.getEntity());
			}
		} catch (IOException e) {
			throw new OSSException("reading the answer failed", e);
		}
		Header etag = response.getFirstHeader("ETag");
		return etag == null ? null : etag.getValue();
	}
}

/*
 * Replacement of the Aliyun OSS client's download (com.aliyun.android.exoss.task): a signed GET
 * of an object, whose answer the subclass reads.
 */
package com.aliyun.android.exoss.task;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.http.HttpMethod;
import com.aliyun.android.exoss.http.OSSHttpTool;
import com.aliyun.android.exutil.Helper;

import java.util.Collections;
import java.util.Date;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetObjectTask extends Task {

	public GetObjectTask(String bucketName, String objectKey) throws OSSException {
		super(HttpMethod.GET, bucketName, objectKey);
	}

	@Override
	protected HttpUriRequest generateHttpRequest() {
		String resource = httpTool.generateCanonicalizedResource("/" + getBucketName() + "/"
				+ getObjectKey());
		HttpGet get = new HttpGet(OSS_END_POINT + resource);
		String date = Helper.getGMTDate(new Date());
		String auth = OSSHttpTool.generateAuthorization(accessId, accessKey, httpMethod.toString(),
				"", "", date, OSSHttpTool.generateCanonicalizedHeader(
						Collections.<String, String>emptyMap()), resource);
		get.setHeader("Authorization", auth);
		get.setHeader("Date", date);
		get.setHeader("Host", OSS_HOST);
		return get;
	}
}

/*
 * Replacement of the Aliyun OSS client's object metadata (com.aliyun.android.exoss.model): the
 * standard headers of an object beside the custom attributes that MetaData keeps.
 */
package com.aliyun.android.exoss.model;

import java.util.Date;

public class ObjectMetaData extends MetaData {

	private String mContentType;
	private String mCacheControl;
	private String mContentDisposition;
	private String mContentEncoding;
	private Date mExpirationTime;

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public String getCacheControl() {
		return mCacheControl;
	}

	public String getContentDisposition() {
		return mContentDisposition;
	}

	public String getContentEncoding() {
		return mContentEncoding;
	}

	public Date getExpirationTime() {
		return mExpirationTime;
	}
}

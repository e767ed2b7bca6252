/*
 * Replacement of the Aliyun OSS client's content types (com.aliyun.android.exoss.http): the app
 * uploads every file as DIR, a plain byte stream.
 */
package com.aliyun.android.exoss.http;

public enum HttpContentType {
	DIR("application/octet-stream");

	private final String mMimeType;

	HttpContentType(String mimeType) {
		mMimeType = mimeType;
	}

	@Override
	public String toString() {
		return mMimeType;
	}
}

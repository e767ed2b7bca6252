/*
 * Replacement of the Aliyun OSS client's exception (com.aliyun.android.exoss): a request that
 * could not be made or that the object store refused; an IOException, as the app's image
 * downloader passes it on as one.
 */
package com.aliyun.android.exoss;

import java.io.IOException;

public class OSSException extends IOException {

	private static final long serialVersionUID = 1L;

	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}

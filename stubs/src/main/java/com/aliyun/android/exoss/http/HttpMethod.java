/*
 * Replacement of the Aliyun OSS client's request methods (com.aliyun.android.exoss.http).
 */
package com.aliyun.android.exoss.http;

public enum HttpMethod {
	GET, PUT
}

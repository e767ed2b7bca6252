/*
 * Replacement of the Aliyun OSS client's utilities (com.aliyun.android.exutil): dates as HTTP
 * headers carry them.
 */
package com.aliyun.android.exutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Helper {

	/** The date in the HTTP form, e.g. "Tue, 15 Dec 2026 19:30:00 GMT"; null for null. */
	public static String getGMTDate(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}

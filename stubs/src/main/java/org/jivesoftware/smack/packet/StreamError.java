package org.jivesoftware.smack.packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a fatal &lt;stream:error&gt; sent by the
 * server (e.g. "conflict" when the same account logs in elsewhere).
 */
public class StreamError {

	private final String mCode;
	private final String mText;

	public StreamError(String code, String text) {
		mCode = code;
		mText = text;
	}

	public String getCode() {
		return mCode;
	}

	public String getText() {
		return mText;
	}

	@Override
	public String toString() {
		return mText == null ? mCode : mCode + " (" + mText + ")";
	}
}

package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.StreamError;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: a failed request, login or connection.
 */
public class XMPPException extends Exception {

	private static final long serialVersionUID = 1L;

	private StreamError mStreamError;

	public XMPPException() {
	}

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMPPException(Throwable cause) {
		super(cause);
	}

	public XMPPException(StreamError streamError) {
		super(streamError.toString());
		mStreamError = streamError;
	}

	public StreamError getStreamError() {
		return mStreamError;
	}
}

package org.jivesoftware.smack.sm;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * An XMPP exception that indicates a fatal stream error, which is available through {@link #getStreamError()}.
 */
public class StreamErrorXMPPException extends XMPPException {

    private static final long serialVersionUID = 1L;

    /**
     * Wrapping the stream error lets connection listeners recognise a fatal stream error by its
     * type.
     */
    public StreamErrorXMPPException(StreamError streamError) {
        super(streamError);
    }

}

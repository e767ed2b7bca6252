package org.jivesoftware.smack.sm;

import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack client: the errors of the committed
 * StreamManagementer.
 */
public class StreamManagementException extends XMPPException {

	private static final long serialVersionUID = 1L;

	public StreamManagementException(String message) {
		super(message);
	}

	/** An ack listener was added before stream management was ever enabled. */
	public static class StreamManagementNotEnabledException extends StreamManagementException {
		private static final long serialVersionUID = 1L;

		public StreamManagementNotEnabledException() {
			super("Stream management is not enabled");
		}
	}

	/** The server acknowledged more stanzas than were sent. */
	public static class StreamManagementCounterError extends StreamManagementException {
		private static final long serialVersionUID = 1L;

		private final List<Packet> mAckedStanzas;

		public StreamManagementCounterError(long handledCount, long previousServerHandledCount,
				long ackedStanzasCount, List<Packet> ackedStanzas) {
			super("The server acknowledged " + handledCount + " stanzas, " + ackedStanzasCount
					+ " more than the previous " + previousServerHandledCount + ", but only "
					+ ackedStanzas.size() + " were waiting");
			mAckedStanzas = ackedStanzas;
		}

		public List<Packet> getAckedStanzas() {
			return mAckedStanzas;
		}
	}
}

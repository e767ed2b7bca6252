package org.jivesoftware.smack;

import java.io.IOException;
import java.io.Writer;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sm.StreamManagementer;

/**
 * Replacement (stubs/) for the forked Smack client: writes packets to the socket of an
 * SMXMPPConnection. It outlives each socket, so that shutdownTimestamp tells the stream manager
 * how long ago the last stream ended. While stream management is on, each stanza written is kept
 * in the manager's queue until the server acknowledges it.
 */
public class PacketWriter {

	/** When the last stream ended; null before the first ended. */
	public volatile Long shutdownTimestamp;

	private final SMXMPPConnection mConnection;
	private Writer mWriter;
	private volatile boolean mDone = true;

	PacketWriter(SMXMPPConnection connection) {
		mConnection = connection;
	}

	synchronized void init(Writer writer) {
		mWriter = writer;
		mDone = false;
	}

	public void sendPacket(Packet packet) throws InterruptedException {
		StreamManagementer sm = mConnection.streamManagementer;
		if (sm.unacknowledgedStanzas != null && isStanza(packet)) {
			sm.unacknowledgedStanzas.put(packet);
		}
		sendRaw(packet.toXML());
	}

	/** Throws IllegalStateException when the stream has ended. */
	synchronized void sendRaw(String xml) {
		if (mDone) {
			throw new IllegalStateException("Not connected to server.");
		}
		try {
			mWriter.write(xml);
			mWriter.flush();
		} catch (IOException e) {
			mDone = true;
			throw new IllegalStateException(e);
		}
	}

	void shutdown() {
		if (!mDone) {
			mDone = true;
			shutdownTimestamp = System.currentTimeMillis();
		}
	}

	/** True while the stream is open, or when it ended and can still be resumed. */
	public boolean throwNotConnectedExceptionIfDoneAndResumptionNotPossible() {
		return !mDone || mConnection.streamManagementer.isSmResumptionPossible();
	}

	static boolean isStanza(Packet packet) {
		return packet instanceof Message || packet instanceof Presence || packet instanceof IQ;
	}
}

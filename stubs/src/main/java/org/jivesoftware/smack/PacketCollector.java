package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: queues the received packets its filter
 * accepts until the caller takes them.
 */
public class PacketCollector {

	private final Connection mConnection;
	private final PacketFilter mFilter;
	private final LinkedBlockingQueue<Packet> mResults = new LinkedBlockingQueue<Packet>();
	private volatile boolean mCancelled;

	PacketCollector(Connection connection, PacketFilter filter) {
		mConnection = connection;
		mFilter = filter;
	}

	public PacketFilter getPacketFilter() {
		return mFilter;
	}

	/** The next packet, or null when none came within timeout milliseconds. */
	public Packet nextResult(long timeout) {
		try {
			return mResults.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public Packet pollResult() {
		return mResults.poll();
	}

	/** Stops collecting; the connection forgets this collector. */
	public void cancel() {
		if (!mCancelled) {
			mCancelled = true;
			mConnection.removePacketCollector(this);
		}
	}

	void processPacket(Packet packet) {
		if (!mCancelled && (mFilter == null || mFilter.accept(packet))) {
			mResults.offer(packet);
		}
	}
}

package org.jivesoftware.smack;

import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.SmackExecutorThreadFactory;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: what every connection has, its
 * listeners, collectors and the delivery of received and sent packets to them.
 */
public abstract class Connection {

	/**
	 * Wraps the character streams of the socket (traffic counting); given before connect.
	 */
	public interface StreamWrapper {
		Reader onCreateReaderWrapper(Reader reader);

		Writer onCreateWriterWrapper(Writer writer);
	}

	protected final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Collection<PacketCollector> mCollectors = new CopyOnWriteArrayList<PacketCollector>();
	private final Map<PacketListener, PacketFilter> mRecvListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
	private final Map<PacketListener, PacketFilter> mSendListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
	protected final Collection<StreamWrapper> streamWrappers = new CopyOnWriteArrayList<StreamWrapper>();

	/** Listeners run one after another on this thread, apart from the reading thread. */
	private final ExecutorService mListenerExecutor = Executors.newSingleThreadExecutor(
			new SmackExecutorThreadFactory("Listener Processor"));

	public abstract void sendPacket(Packet packet);

	public abstract boolean isConnected();

	public abstract boolean isAuthenticated();

	public abstract void disconnect();

	/** The full JID bound at login, or null. */
	public abstract String getUser();

	public abstract String getServiceName();

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addStreamWrapper(StreamWrapper wrapper) {
		streamWrappers.add(wrapper);
	}

	/** A null filter accepts every packet. */
	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		mRecvListeners.put(listener, filter == null ? ACCEPT_ALL : filter);
	}

	public void removePacketListener(PacketListener listener) {
		mRecvListeners.remove(listener);
	}

	public void addPacketSendingListener(PacketListener listener, PacketFilter filter) {
		mSendListeners.put(listener, filter == null ? ACCEPT_ALL : filter);
	}

	public void removePacketSendingListener(PacketListener listener) {
		mSendListeners.remove(listener);
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		PacketCollector collector = new PacketCollector(this, filter);
		mCollectors.add(collector);
		return collector;
	}

	void removePacketCollector(PacketCollector collector) {
		mCollectors.remove(collector);
	}

	/** Runs the task apart from the reading thread. */
	public void asyncGo(Runnable runnable) {
		mListenerExecutor.execute(runnable);
	}

	/**
	 * Collectors get the packet at once, listeners (stanzas only) on the listener thread.
	 */
	protected void processIncomingPacket(final Packet packet) {
		for (PacketCollector collector : mCollectors) {
			collector.processPacket(packet);
		}
		if (!PacketWriter.isStanza(packet)) {
			return;
		}
		mListenerExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<PacketListener, PacketFilter> e : mRecvListeners.entrySet()) {
					try {
						if (e.getValue().accept(packet)) {
							e.getKey().processPacket(packet);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	protected void firePacketSendingListeners(Packet packet) {
		for (Map.Entry<PacketListener, PacketFilter> e : mSendListeners.entrySet()) {
			if (e.getValue().accept(packet)) {
				e.getKey().processPacket(packet);
			}
		}
	}

	private static final PacketFilter ACCEPT_ALL = new PacketFilter() {
		@Override
		public boolean accept(Packet packet) {
			return true;
		}
	};
}

package org.jivesoftware.smack.sm;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SMXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.SMEnabledFilter;
import org.jivesoftware.smack.filter.SMFailedFilter;
import org.jivesoftware.smack.filter.SMResumedFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.StreamManagementException.StreamManagementCounterError;
import org.jivesoftware.smack.sm.StreamManagementException.StreamManagementNotEnabledException;
import org.jivesoftware.smack.sm.packet.StreamManagement.AckAnswer;
import org.jivesoftware.smack.sm.packet.StreamManagement.AckRequest;
import org.jivesoftware.smack.sm.packet.StreamManagement.Enable;
import org.jivesoftware.smack.sm.packet.StreamManagement.Enabled;
import org.jivesoftware.smack.sm.packet.StreamManagement.Failed;
import org.jivesoftware.smack.sm.packet.StreamManagement.Resume;
import org.jivesoftware.smack.sm.packet.StreamManagement.Resumed;
import org.jivesoftware.smack.sm.predicate.Predicate;

/**
 * Manages stream management (XEP-198) for a connection.
 * <ul>
 * <li>If the server supports stream management, it is enabled and stanzas are acknowledged.</li>
 * <li>Unacknowledged stanzas are retransmitted after the stream was resumed or stream management was enabled again.</li>
 * </ul>
 *
 * @see <a href="http://xmpp.org/extensions/xep-0198.html">XEP-0198: Stream Management</a>
 */
public class StreamManagementer {

	private static final Logger LOGGER = Logger.getLogger(SMXMPPConnection.class.getName());

	private static boolean useSmDefault = true;
	private static boolean useSmResumptionDefault = true;
	
	public boolean disconnectedButResumeable;
	public String smSessionId;
	
	public SMXMPPConnection connection;
	
	
	/**
	 * The stream management unacknowledged stanza master data structure.
	 */
	public BlockingQueue<Packet> unacknowledgedStanzas;

	/**
	 * The stream management 'h' counter which counts the incoming stanzas.
	 * <p>
	 * This is an unsigned integer.
	 * </p>
	 */
	public long clientHandledStanzasCount = 0;
	
	/**
	 * Defines how and if we use stream management if the server supports it.
	 */
	private boolean useSm = StreamManagementer.useSmDefault;

	/**
	 * If true attempt to use stream resumption.
	 */
	private boolean useSmResumption = StreamManagementer.useSmResumptionDefault;

	/**
	 * The stream management 'h' counter which counts the outgoing stanzas.
	 * <p>
	 * This is an unsigned integer.
	 * </p>
	 */
	private long serverHandledStanzasCount = 0;

	/**
	 * -1 means unset. getMaxSmResumptionTime treats any value of zero or below as unknown.
	 */
	private int smClientMaxResumptionTime = -1;

	private int smServerMaxResumptimTime = -1;

	/**
	 * Was stream management used at least once? This is set to true once the first
	 * &lt;enable&gt; stream element got a confirmed &lt;enabled&gt; response by the server.
	 */
	private boolean smWasEnabledAtLeastOnce = false;

	/**
	 * The predicates which determine when a stream management request for an ack (<code>&lt;r/&gt;</code>) should be send to the server.
	 *
	 * @see <a href="http://xmpp.org/extensions/xep-0198.html#rules-request">XEP-0198: When to request acks</a>
	 */
	private final Set<PacketFilter> requestAckPredicates = new LinkedHashSet<PacketFilter>();

	/**
	 * PacketListeners which will be called for every Stanza (IQ, Message, Presence, etc.) which was acknowledged
	 * by the server.
	 * <p>
	 * Note that listeners added here will be notified for all stanzas, even when those where sent before the
	 * listener was added.
	 * </p>
	 */
	private final Collection<PacketListener> stanzaAcknowledgedListeners = new ConcurrentLinkedQueue<PacketListener>();

	/**
	 * Map of stanza IDs to PacketListeners which will be called once the stanza with that ID was acknowledged
	 * by the server.
	 */
	private final Map<String, PacketListener> stanzaIdAcknowledgedListeners = new ConcurrentHashMap<String, PacketListener>();

	private boolean SMEnabled = false;

	/**
	 * Is stream management available?
	 */
	public boolean isSmAvailable = false;

	private final ScheduledExecutorService removeCallbacksService = Executors
			.newSingleThreadScheduledExecutor(new SmackExecutorThreadFactory("Remove Callbacks"));

	public StreamManagementer(SMXMPPConnection connection) {
		this.connection = connection;
		this.connection.addConnectionListenerNoCheck(new ConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				if (e instanceof StreamErrorXMPPException) {
					// A stream error ends the session for good. Clearing the session id makes
					// isSmResumptionPossible return false, so the next negotiation enables a new
					// session instead of trying to resume.
					dropSmState();
				}
			}
			public void connectionClosed() {
			}
			public void reconnectingIn(int seconds) {
			}
			public void reconnectionSuccessful() {
			}
			@Override
			public void reconnectionFailed(Exception e) {
			}
		});
	}
	
	/**
	 * Add a new stanza acknowledged listener. The listener will be invoked every time a
	 * (<code>&lt;a/&gt;</code>) for the current stream was received. Consider using
	 * {@link #addStanzaIdAcknowledgedListener(String, PacketListener)} attached to the stanza
	 * when you are interested if a specific stanza was acknowledged through the stream.
	 *
	 * @param listener The listener which should be called for every stanza acknowledged by the server.
	 */
	public void addStanzaAcknowledgedListener(PacketListener listener) {
		stanzaAcknowledgedListeners.add(listener);
	}

	/**
	 * Remove the given stanza acknowledged listener.
	 *
	 * @param listener the stanza acknowledged listener to remove.
	 * @return true if the listener was found and removed, false otherwise.
	 */
	public boolean removeStanzaAcknowledgedListener(PacketListener listener) {
		return stanzaAcknowledgedListeners.remove(listener);
	}

	/**
	 * Remove all stanza acknowledged listeners.
	 */
	public void removeAllStanzaAcknowledgedListeners() {
		stanzaAcknowledgedListeners.clear();
	}

	/**
	 * Add a new stanza (id) acknowledged listener for the given stanza id.
	 * <p>
	 * Those listeners are off course like the ones you can add with {@link #addStanzaAcknowledgedListener(PacketListener)}
	 * but they are guaranteed to be only invoked for the stanza with the given <code>id</code>.
	 * </p>
	 * <p>
	 * Attention: this method will fail if stream management was never enabled on this connection.
	 * </p>
	 *
	 * @param id the stanza ID
	 * @param listener the listener to invoke when the stanza with the given ID was acked
	 * @return the previous listener for this stanza ID or null
	 * @throws StreamManagementNotEnabledException if stream management is not enabled.
	 */
	public PacketListener addStanzaIdAcknowledgedListener(final String id, PacketListener listener) throws StreamManagementNotEnabledException {
		if (!smWasEnabledAtLeastOnce) {
			throw new StreamManagementNotEnabledException();
		}

		// Remove the listener a certain amount of time after it was added.
		int removeAfterSeconds = Math.min(getMaxSmResumptionTime(), 60 * 60 * 12);
		schedule(new Runnable() {
			@Override
			public void run() {
				stanzaIdAcknowledgedListeners.remove(id);
			}
		}, removeAfterSeconds, TimeUnit.SECONDS);

		// A second call for the same id replaces the listener and returns the old one. The removal
		// scheduled by the earlier call still removes whatever listener holds that id when it
		// fires.
		return stanzaIdAcknowledgedListeners.put(id, listener);
	}

	/**
	 * Remove the stanza acknowledged listener for the given stanza id.
	 *
	 * @param id the stanza ID
	 * @return the previous listener for this stanza ID or null
	 */
	public PacketListener removeStanzaIdAcknowledgedListener(String id) {
		return stanzaIdAcknowledgedListeners.remove(id);
	}

	/**
	 * Remove all stanza (id) acknowledged listeners.
	 */
	public void removeAllStanzaIdAcknowledgedListeners() {
		stanzaIdAcknowledgedListeners.clear();
	}
	
	/****************** stream Management ***********************/
	/**
	 * Tries to resume the previous stream. If that is not possible, previously unacknowledged stanzas are dropped
	 * from the queue, stream management is enabled if available and those stanzas are sent again.
	 *
	 * @return true if the previous stream was resumed.
	 * @throws XMPPException if the server did not respond or sent an invalid 'enabled' element.
	 */
	public boolean isSmResumption() throws XMPPException {
		boolean resumed = false;
		// Cleared first, so isSmEnabled reports false and no ack requests go out until an enabled
		// or resumed answer arrives.
		SMEnabled = false;

		if (isSmResumptionPossible()) {
			System.out.println("smdebug:Resume......");
			// There was a previous connection with SM enabled. Therefore attempt to resume it in order to
			// prevent the loss of in-transit packets.
			PacketCollector resumedOrFailedCollector = this.connection.createPacketCollector(new OrFilter(
					new SMResumedFilter(), new SMFailedFilter()));

			System.out.println("smdebug:sendPacket Resume(clientHandledStanzasCount:" + clientHandledStanzasCount
					+ " smSessionId:" + smSessionId + ")");
			// The collector is created before sending, so a fast reply cannot slip past it. The
			// inbound 'h' tells the server which of its stanzas were handled.
			this.connection.sendPacket(new Resume(clientHandledStanzasCount, smSessionId));

			Packet failedOrResumed = resumedOrFailedCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			resumedOrFailedCollector.cancel();
			// A null result means no answer within the reply timeout. Throwing here leaves
			// SMEnabled false and the old session state in place.
			if (failedOrResumed == null) {
				System.out.println("smdebug:No response from the server.");
				throw new XMPPException("No response from the server.");
			}
			// A Failed answer leaves resumed false, so the code below falls back to enabling a new
			// session.
			if (failedOrResumed instanceof Resumed) {
				resumed = true;
			}
		}
		
		if (!resumed) {
			// Take the stanzas that were sent but not acknowledged, they are sent again below.
			List<Packet> previouslyUnackedStanzas = new LinkedList<Packet>();
			if (unacknowledgedStanzas != null) {
				// The queue is drained before dropSmState nulls it, so the stanzas survive in the
				// local list to be resent below. The printed size is always 0 at this point.
				this.unacknowledgedStanzas.drainTo(previouslyUnackedStanzas);
				System.out.println("smdebug:unacknowledgedStanzas-"+ unacknowledgedStanzas.size());
				this.dropSmState();
			}

			if (this.isSmAvailable() && this.useSm) {
				System.out.println("smdebug:Enable......");
				// A new session counts outgoing stanzas from zero. The inbound counter is reset
				// only once Enabled is received.
				this.serverHandledStanzasCount = 0;
				PacketCollector enabledOrFailedCollector = this.connection.createPacketCollector(new OrFilter(
						new SMEnabledFilter(), new SMFailedFilter()));

				System.out.println("smdebug:sendPacket Enable(useSmResumption:" + this.useSmResumption + " smClientMaxResumptionTime:" + this.smClientMaxResumptionTime + ")");
				this.connection.sendPacket(new Enable(this.useSmResumption, this.smClientMaxResumptionTime));

				Packet enabledOrFailed = enabledOrFailedCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				enabledOrFailedCollector.cancel();
				if (enabledOrFailed == null) {
					System.out.println("smdebug:No response from the server.");
					throw new XMPPException("No response from the server.");
				}
				if (enabledOrFailed instanceof Enabled) {
					Enabled enabled = (Enabled) enabledOrFailed;
					if (enabled.isResumeSet()) {
						smSessionId = enabled.getId();
						// If resume is announced, an id is required. Null or empty aborts with an
						// exception and leaves stream management disabled.
						if (TextUtils.isEmpty(smSessionId)) {
							// Resumption was announced without a session id, so SM is not usable
							SMEnabled = false;
							throw new XMPPException("Stream Management 'enabled' element with resume attribute but without session id received");
						}
						// Combined with the client's own value in getMaxSmResumptionTime.
						smServerMaxResumptimTime = enabled.getMaxResumptionTime();
						System.out.println("smdebug:SMEnabled-true  smSessionId-"+smSessionId);
					} else {
						// Mark that resumption is not available
						smSessionId = null;
						System.out.println("smdebug:SMEnabled-false  smSessionId-null");
					}
					clientHandledStanzasCount = 0;
					// From now on addStanzaIdAcknowledgedListener is accepted, even if stream
					// management is later disabled.
					smWasEnabledAtLeastOnce = true;
					SMEnabled = true;
					LOGGER.fine("Stream Management (XEP-198): succesfully enabled");
					System.out.println("smdebug:Stream Management (XEP-198) succesfully");
				} else if (enabledOrFailed instanceof Failed) {
					System.out.println("smdebug:SMEnabled-false");
					SMEnabled = false;
				}
				
				// By default request acks for messages or after every 5 stanzas.
				synchronized (requestAckPredicates) {
					// The default is added only when no predicate is configured, so predicates set
					// beforehand are kept.
					if (requestAckPredicates.isEmpty()) {
						requestAckPredicates.add(Predicate.forMessagesOrAfter5Stanzas());
					}
				}
			}

			// Stanzas are resent after negotiation, so they are counted in the new session.
			// Without SM they are still sent, but no acks are requested. A failure on one stanza
			// is printed and the rest are still sent.
			for (Packet stanza : previouslyUnackedStanzas) {
				try {
					sendStanzaInternal(stanza);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared on both outcomes, so the throw...IfAppropriate checks treat the connection as
		// fully connected again.
		this.disconnectedButResumeable = false;
		return resumed;
	}
	
	
	public void handleResumed(Resumed resumed) throws StreamManagementCounterError, IllegalStateException, InterruptedException {
		SMEnabled = true;
		// First process the acknowledged stanzas and notify the listeners.
		long handledCount = resumed.getHandledCount();
		// Acked stanzas must leave the queue first, so only the still unacknowledged ones are
		// resent. This needs unacknowledgedStanzas to be non-null.
		processHandledCount(handledCount);

		// Resend unacknowledged stanzas
		List<Packet> stanzasToResend = new ArrayList<Packet>(unacknowledgedStanzas.size());
		this.unacknowledgedStanzas.drainTo(stanzasToResend);
		
		for (Packet stanza : stanzasToResend) {
			sendStanzaInternal(stanza);
		}
		
		// One request after the resend asks the server to confirm those stanzas. It is skipped
		// when nothing was resent.
		if (!stanzasToResend.isEmpty()) {
			requestSmAcknowledgementInternal();
		}
		
		LOGGER.fine("Stream Management (XEP-198): Stream resumed");
	}
	
	private void dropSmState() {
		smSessionId = null;
		unacknowledgedStanzas = null;
	}
	
	public boolean isSmResumptionPossible() {
		boolean resumptionPossible;
		if (smSessionId == null) {
			// No session to resume
			resumptionPossible = false;
		} else if (connection.packetWriter.shutdownTimestamp == null) {
			// This has to be the first connection, as shutdownTimestamp is
			// not set.
			resumptionPossible = true;
		} else {
			long current = System.currentTimeMillis();
			// 1000L forces long arithmetic. With an unknown time, Integer.MAX_VALUE * 1000 would
			// overflow an int.
			long maxResumptionMillies = getMaxSmResumptionTime() * 1000L;
			// If the writer shut down at T and the maximum is 300 s, resumption is tried until T +
			// 300000 ms.
			if (current <= connection.packetWriter.shutdownTimestamp + maxResumptionMillies) {
				// We are still in the resumption time, so there is a chance
				// that resumption is possible
				resumptionPossible = true;
			} else {
				// Resumption is not possible, so avoid to needlessly
				// read 'failed' error
				resumptionPossible = false;
			}
		}
		return resumptionPossible;
	}
	
	/**
	 * Process the acknowledged stanza counter received from the server.
	 *
	 * @param ackedValue the value from the &lt;a/&gt; element.
	 * @throws StreamManagementCounterError if the server acknowledged more stanzas than we have sent out.
	 */
	public void processHandledCount(long ackedValue) throws StreamManagementCounterError {
		System.out.println("smdebug:handled Server Acknowledged Count(old-"+serverHandledStanzasCount+" new-"+ackedValue);
		// This is the number of stanzas newly acknowledged since the previous ack. For example,
		// old 5 and new 8 gives 3.
		long ackedStanzasCount = SMUtils.calculateDelta(ackedValue, serverHandledStanzasCount);
		final List<Packet> ackedStanzas = new ArrayList<Packet>(
				ackedStanzasCount <= Integer.MAX_VALUE ? (int) ackedStanzasCount : Integer.MAX_VALUE);
		for (long i = 0; i < ackedStanzasCount; i++) {
			Packet ackedStanza = unacknowledgedStanzas.poll();
			// The server acked more than is queued. The stored count is left at its old value.
			// Stanzas already polled are handed to the exception and are no longer queued.
			if (ackedStanza == null) {
				throw new StreamManagementCounterError(ackedValue, serverHandledStanzasCount, ackedStanzasCount,
						ackedStanzas);
			}
			ackedStanzas.add(ackedStanza);
		}
		boolean atLeastOneStanzaAcknowledgedListener = false;
		// This check exists so no task is started when nobody would be notified.
		if (!stanzaAcknowledgedListeners.isEmpty()) {
			// If stanza acknowledged listeners are present, then there is at
			// least one.
			atLeastOneStanzaAcknowledgedListener = true;
		} else {
			// Otherwise check if any of the acked stanzas has a stanza
			// (acknowledged) listener attached.
			for (Packet ackedStanza : ackedStanzas) {
				String id = ackedStanza.getPacketID();
				if (id == null) {
					continue;
				}
				if (stanzaIdAcknowledgedListeners.containsKey(id)) {
					atLeastOneStanzaAcknowledgedListener = true;
					break;
				}
			}
		}

		if (atLeastOneStanzaAcknowledgedListener) {
			// Call the stanza acknowledged listeners in a new thread.
			connection.asyncGo(new Runnable() {
				@Override
				public void run() {
					for (Packet ackedStanza : ackedStanzas) {
						for (PacketListener listener : stanzaAcknowledgedListeners) {
							try {
								listener.processPacket(ackedStanza);
							} catch (Exception e) {
								LOGGER.log(Level.FINER, "Received exception", e);
							}
						}
						String id = ackedStanza.getPacketID();
						if (TextUtils.isEmpty(id)) {
							continue;
						}
						PacketListener listener = stanzaIdAcknowledgedListeners.remove(id);
						if (listener != null) {
							try {
								listener.processPacket(ackedStanza);
							} catch (Exception e) {
								LOGGER.log(Level.FINER, "Received exception", e);
							}
						}
					}
				}
			});
		}
		// Updated only after every acked stanza was taken from the queue.
		serverHandledStanzasCount = ackedValue;
	}
	
	public void sendStanzaInternal(Packet packet) throws IllegalStateException, InterruptedException {
		this.connection.packetWriter.sendPacket(packet);
		// Ack requests are sent only while SM is enabled. The first matching predicate sends a
		// single request, even if several match.
		if (isSmEnabled()) {
			for (PacketFilter requestAckPredicate : requestAckPredicates) {
				if (requestAckPredicate.accept(packet)) {
					requestSmAcknowledgementInternal();
					break;
				}
			}
		}
	}
	
	/**
	 * Sends SM acknowledgment request (<code>&lt;r/&gt;</code>) to server, without checking if SM is enabled.
	 *
	 * @throws InterruptedException
	 * @throws IllegalStateException
	 */
	private void requestSmAcknowledgementInternal() throws IllegalStateException, InterruptedException {
		this.connection.packetWriter.sendPacket(AckRequest.INSTANCE);
	}
	
	/**
	 * Check if the server supports stream management.
	 *
	 * @return true if stream management is available.
	 */
	public boolean isSmAvailable() {
		return isSmAvailable;
	}
	
	/**
	 * Answers the server's request with the inbound count. Nothing is sent when there is no
	 * writer.
	 */
	public void sendSmAcknowledgementInternal() throws InterruptedException {
		if (this.connection.packetWriter != null) {
			this.connection.packetWriter.sendPacket(new AckAnswer(clientHandledStanzasCount));
		}
	}

	public boolean isSmEnabled() {
		return SMEnabled;
	}
	
	/**
	 * Returns the maximum time in seconds that the server waits to allow the client to reconnect
	 * in case of a discontinuation (e.g. temporary loss of connectivity) of the client's connectivity.
	 *
	 * @return the maximum time in seconds that the server waits to allow the client to reconnect in
	 *         case of a discontinuation or {@link Integer#MAX_VALUE} if not known.
	 */
	public int getMaxSmResumptionTime() {
		// Example: client -1 and server 300 gives 300. If both are unset, Integer.MAX_VALUE is
		// returned.
		int clientResumptionTime = smClientMaxResumptionTime > 0 ? smClientMaxResumptionTime : Integer.MAX_VALUE;
		int serverResumptionTime = smServerMaxResumptimTime > 0 ? smServerMaxResumptimTime : Integer.MAX_VALUE;
		int resumptionTime = Math.min(clientResumptionTime, serverResumptionTime);
		return resumptionTime;
	}
	
	protected final ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
		return this.removeCallbacksService.schedule(runnable, delay, unit);
	}
	
	public void throwAlreadyConnectedExceptionIfAppropriate() throws XMPPException {
		// Connected and not waiting for resumption
		if (this.connection.isConnected() && !disconnectedButResumeable) {
			throw new XMPPException();
		}
	}
	
	public void throwNotConnectedExceptionIfAppropriate() throws XMPPException {
		if (this.connection.packetWriter == null) {
			throw new XMPPException();
		}
		// The writer decides whether a finished stream can still be resumed. A false answer is
		// rejected like a missing writer.
		if (!this.connection.packetWriter.throwNotConnectedExceptionIfDoneAndResumptionNotPossible()) {
			throw new XMPPException();
		}
	}
	
	public void throwAlreadyLoggedInExceptionIfAppropriate() throws XMPPException {
		if (this.connection.isAuthenticated() && !disconnectedButResumeable) {
			throw new XMPPException();
		}
	}
	
	
}

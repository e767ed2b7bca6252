/*
 * Runs a reading thread per socket that parses the XML stream into packets for the collectors and
 * listeners of Connection; connect and login block on short-lived collectors until the matching
 * answer comes or the reply timeout passes, so connect must come first. The thread leaves its loop
 * once a newer socket replaces its own and then reports no errors. disconnect drops the
 * stream-management session id and queue, while a read error keeps them and marks the session
 * resumable when stream management was enabled with an id.
 */
package org.jivesoftware.smack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.sm.StreamErrorXMPPException;
import org.jivesoftware.smack.sm.StreamManagementer;
import org.jivesoftware.smack.sm.packet.StreamManagement;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Replacement (stubs/) for the forked Smack client's connection: XMPP over one TCP socket (an XML
 * stream, SASL PLAIN login, resource binding, then iq, message and presence stanzas), with stream
 * management (XEP-0198) done by the first commit's StreamManagementer, which this connection
 * creates and feeds: it counts the stanzas received, answers the server's ack requests, hands on
 * the server's acks and the enabled, failed and resumed answers.
 */
public class SMXMPPConnection extends Connection {

	private static final String NS_STREAM = "http://etherx.jabber.org/streams";
	private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final int CONNECT_TIMEOUT = 10000;

	public final StreamManagementer streamManagementer;
	public PacketWriter packetWriter;

	private final String mHost;
	private final int mPort;
	private final String mServiceName;
	private ProxyInfo mProxyInfo;

	private Socket mSocket;
	private Reader mReader;
	private volatile boolean mConnected;
	private volatile boolean mAuthenticated;
	private volatile String mUser;
	private volatile Collection<String> mFeatures = new ArrayList<String>();

	public SMXMPPConnection(String host, int port, String serviceName) {
		mHost = host;
		mPort = port;
		mServiceName = serviceName;
		streamManagementer = new StreamManagementer(this);
	}

	public void setProxyInfo(ProxyInfo proxyInfo) {
		mProxyInfo = proxyInfo;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	@Override
	public String getServiceName() {
		return mServiceName;
	}

	@Override
	public String getUser() {
		return mUser;
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	@Override
	public boolean isAuthenticated() {
		return mAuthenticated;
	}

	/** The stream management StreamManagementer uses this to listen without other checks. */
	public void addConnectionListenerNoCheck(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** Opens the socket and the stream, and waits for the server's stream features. */
	public synchronized void connect() throws XMPPException {
		try {
			Socket socket;
			if (mProxyInfo == null) {
				socket = new Socket();
				socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
			} else {
				socket = mProxyInfo.connect(mHost, mPort, CONNECT_TIMEOUT);
			}
			mSocket = socket;
			Reader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			Writer writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			for (StreamWrapper wrapper : streamWrappers) {
				reader = wrapper.onCreateReaderWrapper(reader);
				writer = wrapper.onCreateWriterWrapper(writer);
			}
			mReader = reader;
			if (packetWriter == null) {
				packetWriter = new PacketWriter(this);
			}
			packetWriter.init(writer);
			mConnected = true;
			mAuthenticated = false;
			final Socket readSocket = socket;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					readStream(readSocket);
				}
			}, "Smack Packet Reader");
			thread.setDaemon(true);
			thread.start();
			openStream();
		} catch (IOException e) {
			mConnected = false;
			throw new XMPPException("Can't connect to " + mHost + ":" + mPort, e);
		}
	}

	/**
	 * SASL PLAIN login, resource binding, stream management (resumed or enabled when the server
	 * offers it), the roster request and the first presence.
	 */
	public synchronized void login(String user, String password, String resource) throws XMPPException {
		if (!mConnected) {
			throw new XMPPException("Not connected to server.");
		}
		PacketCollector saslCollector = createPacketCollector(StreamElement.filter("success", "failure"));
		packetWriter.sendRaw("<auth xmlns=\"" + NS_SASL + "\" mechanism=\"PLAIN\">"
				+ StringUtils.encodeBase64("\0" + user + "\0" + password) + "</auth>");
		Packet answer = saslCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		saslCollector.cancel();
		if (answer == null) {
			throw new XMPPException("No response from the server.");
		}
		if ("failure".equals(((StreamElement) answer).name)) {
			throw new XMPPException("SASL authentication PLAIN failed: not-authorized");
		}
		// The reading thread has begun a new parser on success; the stream starts again.
		openStream();

		IQ bind = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>"
						+ StringUtils.escapeForXML(resource) + "</resource></bind>";
			}
		};
		bind.setType(IQ.Type.set);
		IQ result = (IQ) request(bind);
		if (result.getType() == IQ.Type.error) {
			throw new XMPPException("Resource binding failed: " + result.getErrorCondition());
		}
		mUser = result.getChildAttributes().getAttributeValue("jid");
		mAuthenticated = true;

		if (streamManagementer.isSmAvailable()) {
			streamManagementer.isSmResumption();
		}
		RosterPacket rosterRequest = new RosterPacket();
		sendPacket(rosterRequest);
		sendPacket(new Presence(Presence.Type.available));
	}

	/** Sends the packet and waits for the answer with its id. */
	private Packet request(Packet packet) throws XMPPException {
		PacketCollector collector = createPacketCollector(new org.jivesoftware.smack.filter.PacketIDFilter(packet.getPacketID()));
		try {
			sendPacket(packet);
			Packet answer = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (answer == null) {
				throw new XMPPException("No response from the server.");
			}
			return answer;
		} finally {
			collector.cancel();
		}
	}

	private void openStream() throws XMPPException {
		PacketCollector featuresCollector = createPacketCollector(StreamElement.filter("features"));
		packetWriter.sendRaw("<stream:stream to=\"" + StringUtils.escapeForXML(mServiceName)
				+ "\" xmlns=\"jabber:client\" xmlns:stream=\"" + NS_STREAM + "\" version=\"1.0\">");
		Packet features = featuresCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		featuresCollector.cancel();
		if (features == null) {
			throw new XMPPException("No response from the server.");
		}
		mFeatures = ((StreamElement) features).children;
	}

	/** Stanzas go through the stream manager, which queues them for acks and asks for acks. */
	@Override
	public void sendPacket(Packet packet) {
		if (!mConnected || packetWriter == null) {
			throw new IllegalStateException("Not connected to server.");
		}
		try {
			if (PacketWriter.isStanza(packet)) {
				streamManagementer.sendStanzaInternal(packet);
			} else {
				packetWriter.sendPacket(packet);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		firePacketSendingListeners(packet);
	}

	/** Ends the stream for good: no resumption follows. */
	@Override
	public void disconnect() {
		if (!mConnected) {
			return;
		}
		try {
			packetWriter.sendRaw(new Presence(Presence.Type.unavailable).toXML() + "</stream:stream>");
		} catch (IllegalStateException e) {
			// already gone
		}
		streamManagementer.smSessionId = null;
		streamManagementer.unacknowledgedStanzas = null;
		shutdown();
		for (ConnectionListener l : connectionListeners) {
			l.connectionClosed();
		}
	}

	private void shutdown() {
		mConnected = false;
		mAuthenticated = false;
		if (packetWriter != null) {
			packetWriter.shutdown();
		}
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void notifyConnectionError(Exception e) {
		if (!mConnected) {
			return;
		}
		shutdown();
		streamManagementer.disconnectedButResumeable = streamManagementer.isSmEnabled()
				&& streamManagementer.smSessionId != null;
		for (ConnectionListener l : connectionListeners) {
			l.connectionClosedOnError(e);
		}
	}

	private XmlPullParser newParser() throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(mReader);
		return parser;
	}

	private void readStream(Socket socket) {
		try {
			XmlPullParser parser = newParser();
			while (mSocket == socket) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					if (parser.getDepth() == 1) {
						continue;
					}
					String name = parser.getName();
					String namespace = parser.getNamespace();
					if ("message".equals(name)) {
						handleStanza(PacketParserUtils.parseMessage(parser));
					} else if ("presence".equals(name)) {
						handleStanza(PacketParserUtils.parsePresence(parser));
					} else if ("iq".equals(name)) {
						handleStanza(PacketParserUtils.parseIQ(parser));
					} else if ("features".equals(name) && NS_STREAM.equals(namespace)) {
						processIncomingPacket(new StreamElement("features", readFeatures(parser)));
					} else if ("error".equals(name) && NS_STREAM.equals(namespace)) {
						String condition = PacketParserUtils.firstChildName(parser);
						throw new StreamErrorXMPPException(new StreamError(condition, null));
					} else if (NS_SASL.equals(namespace)) {
						PacketParserUtils.skipElement(parser);
						if ("success".equals(name)) {
							parser = newParser();
						}
						processIncomingPacket(new StreamElement(name, null));
					} else if (StreamManagement.NAMESPACE.equals(namespace)) {
						handleStreamManagement(parser, name);
					} else {
						PacketParserUtils.skipElement(parser);
					}
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
					throw new XMPPException("The server closed the stream.");
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new XMPPException("The server closed the connection.");
				}
			}
		} catch (Exception e) {
			if (mSocket == socket) {
				notifyConnectionError(e);
			}
		}
	}

	private Collection<String> readFeatures(XmlPullParser parser) throws Exception {
		Collection<String> features = new ArrayList<String>();
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				features.add(parser.getName());
				if ("sm".equals(parser.getName()) && StreamManagement.NAMESPACE.equals(parser.getNamespace())) {
					streamManagementer.isSmAvailable = true;
				}
				PacketParserUtils.skipElement(parser);
			} else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					|| event == XmlPullParser.END_DOCUMENT) {
				return features;
			}
		}
	}

	private void handleStanza(Packet packet) {
		if (streamManagementer.isSmEnabled()) {
			streamManagementer.clientHandledStanzasCount++;
		}
		processIncomingPacket(packet);
	}

	private void handleStreamManagement(XmlPullParser parser, String name) throws Exception {
		String h = PacketParserUtils.attribute(parser, "h");
		if ("enabled".equals(name)) {
			String max = PacketParserUtils.attribute(parser, "max");
			String resume = PacketParserUtils.attribute(parser, "resume");
			StreamManagement.Enabled enabled = new StreamManagement.Enabled(PacketParserUtils.attribute(parser, "id"),
					"true".equals(resume) || "1".equals(resume), max == null ? -1 : Integer.parseInt(max));
			PacketParserUtils.skipElement(parser);
			if (streamManagementer.unacknowledgedStanzas == null) {
				streamManagementer.unacknowledgedStanzas = new LinkedBlockingQueue<Packet>();
			}
			processIncomingPacket(enabled);
		} else if ("failed".equals(name)) {
			PacketParserUtils.skipElement(parser);
			processIncomingPacket(new StreamManagement.Failed());
		} else if ("resumed".equals(name)) {
			StreamManagement.Resumed resumed = new StreamManagement.Resumed(Long.parseLong(h),
					PacketParserUtils.attribute(parser, "previd"));
			PacketParserUtils.skipElement(parser);
			if (streamManagementer.unacknowledgedStanzas == null) {
				streamManagementer.unacknowledgedStanzas = new LinkedBlockingQueue<Packet>();
			}
			streamManagementer.handleResumed(resumed);
			processIncomingPacket(resumed);
		} else if ("a".equals(name)) {
			PacketParserUtils.skipElement(parser);
			if (streamManagementer.unacknowledgedStanzas != null) {
				streamManagementer.processHandledCount(Long.parseLong(h));
			}
		} else if ("r".equals(name)) {
			PacketParserUtils.skipElement(parser);
			streamManagementer.sendSmAcknowledgementInternal();
		} else {
			PacketParserUtils.skipElement(parser);
		}
	}

	/** The feature names the server offered last (mechanisms, bind, sm ...). */
	public Collection<String> getFeatures() {
		return mFeatures;
	}
}

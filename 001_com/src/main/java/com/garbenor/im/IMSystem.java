package com.garbenor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.IMServicePlugin;
import com.garbenor.im.protocol.MessageEventProvider;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.vcard.VCardProvider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SMXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The IM service: keeps one XMPP connection logged in while a login is stored (reconnecting
 * after errors), turns received messages into XMessages (stored, handed to the recent chats and
 * the chat screens, notified) and sends XMessages, uploading their files first. Plugins of the
 * IMServicePlugin managers are attached to it; its event runners run while it lives.
 */
public class IMSystem extends Service{
	
	/** A message was received; param 0 is the XMessage. */
	public static final int IM_ReceiveMessage			= 500;
	/** A sent message's state changed; param 0 is the XMessage. */
	public static final int IM_SendMessageStateChanged	= 501;
	/** The connection logged in or was lost; param 0 is a Boolean, true when logged in. */
	public static final int IM_LoginStateChanged		= 502;
	
	public static String GROUP_FLAG = "groupchat";
	
	public static String DISCUSSION_FLAG = "discussion";
	
	private static final String RESOURCE = "android";
	
	private static final long PING_INTERVAL = 60000;
	
	protected SMXMPPConnection mConnection;
	
	protected IMLoginInfo mLoginInfo;
	
	/**
	 * Sends each message under its XMessage id, so that receivers and history keep one id.
	 */
	protected boolean mUseMessageId;
	
	protected EventManager mEventManager = AndroidEventManager.getInstance();
	
	private final List<IMBasePlugin> mPlugins = new ArrayList<IMBasePlugin>();
	
	private final Map<Integer, EventManager.OnEventRunner> mRunners = new HashMap<Integer, EventManager.OnEventRunner>();
	
	private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
	
	private Thread mConnectThread;
	
	private volatile boolean mDestroyed;
	
	private final Object mConnectLock = new Object();
	
	static{
		ProviderManager.getInstance().addExtensionProvider(MessageEvent.ELEMENT, MessageEvent.NAMESPACE, new MessageEventProvider());
		ProviderManager.getInstance().addExtensionProvider(MessageEvent.ELEMENT, "", new MessageEventProvider());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IMKernel.getInstance().setIMSystem(this);
		RecentChatManager.getInstance();
		for(IMServicePlugin p : XApplication.getManagers(IMServicePlugin.class)){
			IMBasePlugin plugin = p.createIMPlugin();
			if(plugin != null){
				mPlugins.add(plugin);
				plugin.onAttachService(this);
			}
		}
		// the local history of a conversation (param 0 its id): deleted, or saved (param 1 its messages)
		managerRegisterRunner(EventCode.DB_DeleteMessage, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				XDB.getInstance().deleteAll(XMessage.getTableName((String)event.getParamAtIndex(0)), true);
				event.setSuccess(true);
			}
		});
		managerRegisterRunner(EventCode.DB_SaveAllMessage, new EventManager.OnEventRunner() {
			@Override
			@SuppressWarnings("unchecked")
			public void onEventRun(Event event) throws Exception {
				String table = XMessage.getTableName((String)event.getParamAtIndex(0));
				for(XMessage xm : (List<XMessage>)event.getParamAtIndex(1)){
					XDB.getInstance().updateOrInsert(table, xm, true);
				}
				event.setSuccess(true);
			}
		});
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStartCommandCheckLoginInfo(IMKernel.getInstance().getLoginInfo());
		startConnect();
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		mDestroyed = true;
		disconnect();
		for(IMBasePlugin plugin : mPlugins){
			plugin.onDetachService();
		}
		mPlugins.clear();
		for(Map.Entry<Integer, EventManager.OnEventRunner> e : mRunners.entrySet()){
			mEventManager.removeEventRunner(e.getKey(), e.getValue());
		}
		mRunners.clear();
		mSendExecutor.shutdown();
		if(IMKernel.getInstance().getIMSystem() == this){
			IMKernel.getInstance().setIMSystem(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Registers the runner for as long as the service lives.
	 */
	public void managerRegisterRunner(int eventCode,EventManager.OnEventRunner runner){
		mEventManager.registerEventRunner(eventCode, runner);
		mRunners.put(eventCode, runner);
	}
	
	public Connection getConnection(){
		return mConnection;
	}
	
	public boolean isLogined(){
		return mConnection != null && mConnection.isAuthenticated();
	}
	
	/**
	 * A login given with the start; the stored one is used when there is none.
	 */
	protected void onStartCommandCheckLoginInfo(IMLoginInfo li) {
		if(li != null && !TextUtils.isEmpty(li.getUser())){
			mLoginInfo = li;
		}
	}
	
	/**
	 * Sets mLoginInfo before each login attempt; throwing ends the attempt.
	 */
	protected void onInitLoginInfo() throws Exception{
		mLoginInfo = IMKernel.getInstance().getLoginInfo();
		if(TextUtils.isEmpty(mLoginInfo.getUser()) || TextUtils.isEmpty(mLoginInfo.getPwd())){
			throw new Exception("no login");
		}
	}
	
	private void startConnect(){
		synchronized (mConnectLock) {
			if(mConnectThread != null && mConnectThread.isAlive()){
				mConnectLock.notifyAll();
				return;
			}
			mConnectThread = new Thread(new Runnable() {
				@Override
				public void run() {
					connectLoop();
				}
			}, "im-connect");
			mConnectThread.setDaemon(true);
			mConnectThread.start();
		}
	}
	
	/**
	 * Logs in, then pings while the connection lasts; after a failure it waits longer each time,
	 * up to a minute, and tries again while a login is stored.
	 */
	private void connectLoop(){
		long wait = 2000;
		while(!mDestroyed && IMKernel.canLogin()){
			try{
				if(mConnection == null || !mConnection.isAuthenticated()){
					login();
					wait = 2000;
				}
				synchronized (mConnectLock) {
					mConnectLock.wait(mConnection.isAuthenticated() ? PING_INTERVAL : wait);
				}
				if(mConnection.isAuthenticated()){
					mConnection.sendPacket(new Packet() {
						@Override
						public String toXML() {
							return "<p/>";
						}
					});
				}
			}catch(Exception e){
				XApplication.getLogger().info("IM login failed: " + e);
				try{
					synchronized (mConnectLock) {
						mConnectLock.wait(wait);
					}
				}catch(InterruptedException ie){
					return;
				}
				wait = Math.min(wait * 2, 60000);
			}
		}
	}
	
	private void login() throws Exception{
		onInitLoginInfo();
		SMXMPPConnection connection = mConnection;
		if(connection == null || !connection.getServiceName().equals(mLoginInfo.getServer())
				|| !connection.getHost().equals(mLoginInfo.getHost()) || connection.getPort() != mLoginInfo.getPort()){
			connection = new SMXMPPConnection(mLoginInfo.getHost(), mLoginInfo.getPort(), mLoginInfo.getServer());
			mConnection = connection;
			connection.addStreamWrapper(IMDataStatistic.getInstance());
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					if(packet instanceof Message){
						onProcessMessage((Message)packet);
					}
				}
			}, AllAcceptPacketFilter.getInstance());
			connection.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					onHandleConnectionClosedOnError();
				}
				@Override
				public void connectionClosed() {
				}
				@Override
				public void reconnectingIn(int seconds) {
				}
				@Override
				public void reconnectionSuccessful() {
				}
				@Override
				public void reconnectionFailed(Exception e) {
				}
			});
			addLogger();
			for(IMBasePlugin plugin : mPlugins){
				plugin.onCreateConnection(connection);
			}
		}
		// each login (a next user's too) gets its roster afresh
		for(IMBasePlugin plugin : mPlugins){
			if(plugin instanceof OnPreConnectPlugin){
				((OnPreConnectPlugin)plugin).onPreConnect(connection);
			}
		}
		connection.setProxyInfo(IMKernel.getInstance().getProxyInfo());
		// the muted chats are known before the held messages come in
		MessageNotifyManager.getInstance().loadAvoidDisturb();
		connection.connect();
		connection.login(mLoginInfo.getUser(), mLoginInfo.getPwd(), RESOURCE);
		mEventManager.runEvent(IM_LoginStateChanged, Boolean.TRUE);
	}
	
	/**
	 * The connection was lost: the next attempt starts at once.
	 */
	protected void onHandleConnectionClosedOnError(){
		mEventManager.runEvent(IM_LoginStateChanged, Boolean.FALSE);
		synchronized (mConnectLock) {
			mConnectLock.notifyAll();
		}
	}
	
	/**
	 * Ends the connection (logout or service end).
	 */
	public void disconnect(){
		SMXMPPConnection connection = mConnection;
		if(connection != null){
			connection.disconnect();
		}
		synchronized (mConnectLock) {
			mConnectLock.notifyAll();
		}
	}
	
	/**
	 * Logs every packet sent and received.
	 */
	protected void addLogger(){
		mConnection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				XApplication.getLogger().fine("IM recv:" + packet.toXML());
			}
		}, AllAcceptPacketFilter.getInstance());
		mConnection.addPacketSendingListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				XApplication.getLogger().fine("IM send:" + packet.toXML());
			}
		}, AllAcceptPacketFilter.getInstance());
	}
	
	// ------------------------------------------------------------------ JIDs
	
	public String getServer(){
		return mLoginInfo != null ? mLoginInfo.getServer() : IMKernel.DEFAULT_SERVER;
	}
	
	public String removeSuffix(String jid){
		return IMKernel.removeSuffix(jid);
	}
	
	public String addSuffixUserJid(String id){
		return IMKernel.addSuffixUserJid(id, getServer());
	}
	
	public String addSuffixGroupChatJid(String id){
		return IMKernel.addSuffixGroupChatJid(id, getServer());
	}
	
	public String addSuffixDiscussionJid(String id){
		return IMKernel.addSuffixDiscussionJid(id, getServer());
	}
	
	/**
	 * 1 for a user's JID, 2 for a group chat's, 3 for an org group's.
	 */
	public static int getFromType(String jid){
		String domain = jid == null || jid.indexOf('@') < 0 ? "" : jid.substring(jid.indexOf('@') + 1);
		if(domain.startsWith(GROUP_FLAG + ".")){
			return XMessage.FROMTYPE_GROUP;
		}else if(domain.startsWith(DISCUSSION_FLAG + ".")){
			return XMessage.FROMTYPE_DISCUSSION;
		}
		return XMessage.FROMTYPE_SINGLE;
	}
	
	private String getJid(XMessage xm){
		if(xm.getFromType() == XMessage.FROMTYPE_GROUP){
			return addSuffixGroupChatJid(xm.getGroupId());
		}else if(xm.getFromType() == XMessage.FROMTYPE_DISCUSSION){
			return addSuffixDiscussionJid(xm.getGroupId());
		}
		return addSuffixUserJid(xm.getOtherSideId());
	}
	
	/**
	 * Throws when the answer is missing or an error.
	 */
	public void checkResultIQ(IQ iq) throws XMPPException{
		if(iq == null){
			throw new XMPPException("No response from the server.");
		}
		if(iq.getType() == IQ.Type.error){
			throw new XMPPException(iq.getErrorCondition());
		}
	}
	
	// ------------------------------------------------------------------ receiving
	
	private void onProcessMessage(Message message){
		String from = message.getFrom();
		int fromType = getFromType(from);
		Chat chat = new Chat(from == null ? null : from.indexOf('/') >= 0 ? from.substring(0, from.indexOf('/')) : from);
		MessageEvent event = (MessageEvent)message.getExtension(MessageEvent.ELEMENT, MessageEvent.NAMESPACE);
		if(event != null){
			for(IMBasePlugin plugin : mPlugins){
				plugin.onHandleMessageEvent(chat, message, event);
			}
			if(fromType == XMessage.FROMTYPE_SINGLE){
				onProcessSingleChatEvent(chat, message, event);
			}
			return;
		}
		if(message.getMessageBody() == null){
			return;
		}
		XMessage xm = createXMessage(message, null, fromType);
		if(xm != null){
			onReceiveMessage(xm);
		}
	}
	
	/**
	 * An event message from a user (notices ...).
	 */
	protected void onProcessSingleChatEvent(Chat chat,Message message,MessageEvent event){
	}
	
	/**
	 * When the message was sent: its "time" attribute (milliseconds), else now.
	 */
	public long parseMessageSendTime(Message message){
		String time = message.attributes.getAttributeValue("time");
		if(!TextUtils.isEmpty(time)){
			try{
				return Long.parseLong(time);
			}catch(NumberFormatException e){
			}
		}
		return XApplication.getFixSystemTime();
	}
	
	public XMessage onCreateXMessage(String id,int type){
		return IMGlobalSetting.msgFactory.createXMessage(id, type);
	}
	
	/**
	 * The message of a stanza; otherSideId, when given, is the conversation (history).
	 */
	protected XMessage createXMessage(Message message,String otherSideId,int fromType){
		Message.Body body = message.getMessageBody();
		if(body == null){
			return null;
		}
		String from = message.getFrom();
		String bodyType = body.attributes.getAttributeValue("type");
		MessagePlugin.PluginConfig config = MessagePlugin.getPluginConfig(bodyType);
		int type = config != null ? config.getMessageType() : parseType(bodyType);
		String id = message.getPacketID();
		XMessage xm = onCreateXMessage(TextUtils.isEmpty(id) ? XMessage.buildMessageId() : id, type);
		xm.setFromType(fromType);
		xm.setContent(body.getMessage());
		xm.setUrl(body.attributes.getAttributeValue("url"));
		xm.setThumbUrl(body.attributes.getAttributeValue("thumb"));
		xm.setVoiceSeconds(parseInt(body.attributes.getAttributeValue("seconds")));
		String lat = body.attributes.getAttributeValue("lat");
		String lng = body.attributes.getAttributeValue("lng");
		if(lat != null && lng != null){
			try{
				xm.setLocation(Double.parseDouble(lat), Double.parseDouble(lng));
			}catch(NumberFormatException e){
			}
		}
		String nick = message.attributes.getAttributeValue("nick");
		if(fromType == XMessage.FROMTYPE_SINGLE){
			xm.setUserId(removeSuffix(from));
			xm.setOtherSideId(otherSideId != null ? otherSideId : removeSuffix(from));
		}else{
			// from is group@domain/sender
			xm.setGroupId(otherSideId != null ? otherSideId : removeSuffix(from));
			xm.setGroupName(message.attributes.getAttributeValue("groupname"));
			xm.setUserId(from != null && from.indexOf('/') >= 0 ? from.substring(from.indexOf('/') + 1) : removeSuffix(from));
		}
		xm.setUserName(nick);
		VCardProvider.getInstance().putName(xm.getUserId(), nick);
		xm.setFromSelf(IMKernel.isLocalUser(xm.getUserId()));
		xm.setReaded(xm.isFromSelf());
		if(xm.isFromSelf()){
			xm.setSendState(XMessage.SENDSTATE_SUCCESS);
		}
		xm.setSendTime(parseMessageSendTime(message));
		MessageTypeProcessor p = config != null ? config.getMessageTypeProcessor() : null;
		if(p != null){
			p.onParseReceiveAttribute(xm, message, body);
		}
		return xm;
	}
	
	/**
	 * A stored message (history): xml is its stanza, id the conversation.
	 */
	public XMessage createServerMessage(XmlPullParser parser,String xml,String id,int fromType) throws Exception{
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG && "message".equals(parser.getName())){
				Message m = (Message)PacketParserUtils.parseMessage(parser);
				if(m.getExtension(MessageEvent.ELEMENT, MessageEvent.NAMESPACE) != null){
					return null;
				}
				return createXMessage(m, id, fromType);
			}
			eventType = parser.next();
		}
		return null;
	}
	
	private static int parseType(String bodyType){
		int type = parseInt(bodyType);
		return type == 0 ? XMessage.TYPE_TEXT : type;
	}
	
	private static int parseInt(String s){
		if(TextUtils.isEmpty(s)){
			return 0;
		}
		try{
			return Integer.parseInt(s);
		}catch(NumberFormatException e){
			return 0;
		}
	}
	
	/**
	 * Stores the message and hands it to the recent chats and the chat screens; unless a
	 * MessageFilterPlugin keeps it out, it is notified.
	 */
	public void onReceiveMessage(XMessage xm){
		xm.updateDB();
		for(MessageFilterPlugin p : XApplication.getManagers(MessageFilterPlugin.class)){
			if(p.isFilterMessage(xm)){
				return;
			}
		}
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
		mEventManager.runEvent(IM_ReceiveMessage, xm);
		MessageNotifyManager.getInstance().onReceiveMessage(xm);
	}
	
	// ------------------------------------------------------------------ sending
	
	/**
	 * Sends the message from the local user: it is stored and shown at once as sending, then sent
	 * in the background (its file uploaded first) by the running IM service; without one it
	 * fails.
	 */
	public static void requestSendMessage(final XMessage xm){
		xm.setFromSelf(true);
		xm.setReaded(true);
		xm.setUserId(IMKernel.getLocalUser());
		xm.setSendState(XMessage.SENDSTATE_SENDING);
		xm.setSendTime(XApplication.getFixSystemTime());
		xm.updateDB();
		final EventManager em = AndroidEventManager.getInstance();
		em.runEvent(EventCode.HandleRecentChat, xm);
		final IMSystem system = IMKernel.getInstance().getIMSystem();
		if(system == null){
			xm.setSendState(XMessage.SENDSTATE_FAIL);
			xm.updateDB();
			em.runEvent(IM_SendMessageStateChanged, xm);
			return;
		}
		system.mSendExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try{
					system.uploadFile(xm);
					system.doSend(xm);
					xm.setSendState(XMessage.SENDSTATE_SUCCESS);
				}catch(Exception e){
					XApplication.getLogger().info("IM send failed: " + e);
					xm.setSendState(XMessage.SENDSTATE_FAIL);
				}
				xm.updateDB();
				em.runEvent(IM_SendMessageStateChanged, xm);
			}
		});
	}
	
	/**
	 * A voice, picture, video or file message with a local file and no URL gets the URL of the
	 * uploaded file.
	 */
	private void uploadFile(XMessage xm) throws Exception{
		int type = xm.getType();
		if(!TextUtils.isEmpty(xm.getUrl()) || !xm.isFileExists()
				|| (type != XMessage.TYPE_VOICE && type != XMessage.TYPE_PHOTO 
				&& type != XMessage.TYPE_VIDEO && type != XMessage.TYPE_FILE)){
			return;
		}
		String fileType = type == XMessage.TYPE_PHOTO ? "pic" : type == XMessage.TYPE_VOICE ? "voice" 
				: type == XMessage.TYPE_VIDEO ? "video" : "file";
		Event e = mEventManager.runEvent(EventCode.HTTP_PostFile, fileType, xm.getFilePath());
		if(!e.isSuccess()){
			throw new Exception("upload failed");
		}
		xm.setUrl((String)e.getReturnParamAtIndex(0));
		String thumb = (String)e.getReturnParamAtIndex(1);
		if(!TextUtils.isEmpty(thumb)){
			xm.setThumbUrl(thumb);
		}
	}
	
	/**
	 * Writes the message to the connection; throws when not logged in.
	 */
	protected void doSend(XMessage xm) throws Exception{
		SMXMPPConnection connection = mConnection;
		if(connection == null || !connection.isAuthenticated()){
			throw new XMPPException("Not connected to server.");
		}
		Message m = new Message(getJid(xm), xm.getFromType() == XMessage.FROMTYPE_SINGLE ? Message.Type.chat : Message.Type.groupchat);
		if(mUseMessageId){
			m.setPacketID(xm.getId());
		}
		m.attributes.addAttribute("time", String.valueOf(xm.getSendTime()));
		MessagePlugin.PluginConfig config = MessagePlugin.getPluginConfig(xm.getType());
		Message.Body body = m.addBody(xm.getContent() == null ? "" : xm.getContent());
		body.attributes.addAttribute("type", config != null && config.getBodyType() != null 
				? config.getBodyType() : String.valueOf(xm.getType()));
		body.attributes.addAttribute("url", xm.getUrl());
		body.attributes.addAttribute("thumb", xm.getThumbUrl());
		if(xm.getType() == XMessage.TYPE_VOICE){
			body.attributes.addAttribute("seconds", String.valueOf(xm.getVoiceSeconds()));
		}
		if(xm.getType() == XMessage.TYPE_LOCATION){
			body.attributes.addAttribute("lat", String.valueOf(xm.getLatitude()));
			body.attributes.addAttribute("lng", String.valueOf(xm.getLongitude()));
		}
		MessageTypeProcessor p = config != null ? config.getMessageTypeProcessor() : null;
		if(p != null){
			p.onBuildSendXmlAttribute(m, xm, body);
		}
		connection.sendPacket(m);
	}
	
	/**
	 * A plugin told before each login connects.
	 */
	public static interface OnPreConnectPlugin{
		public void onPreConnect(Connection connection);
	}
	
	/**
	 * A runner of the IM service: onExecute's answer is the event's success; the packet
	 * collectors it manages are cancelled after each run. Fails when not logged in.
	 */
	public abstract class IMEventRunner implements EventManager.OnEventRunner{
		
		private final List<PacketCollector> mCollectors = new ArrayList<PacketCollector>();
		
		@Override
		public void onEventRun(Event event) throws Exception {
			if(!isLogined()){
				throw new XMPPException("Not connected to server.");
			}
			try{
				event.setSuccess(onExecute(event));
			}finally{
				synchronized (mCollectors) {
					for(PacketCollector c : mCollectors){
						c.cancel();
					}
					mCollectors.clear();
				}
			}
		}
		
		protected abstract boolean onExecute(Event event) throws Exception;
		
		protected void managePacketCollector(PacketCollector collector){
			synchronized (mCollectors) {
				mCollectors.add(collector);
			}
		}
	}
}

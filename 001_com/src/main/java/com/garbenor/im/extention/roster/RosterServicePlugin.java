package com.garbenor.im.extention.roster;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.im.IMSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The roster of the IM service: the group chats (items flagged as group) and the other entries
 * (contacts), kept from the roster answer and the roster pushes, and the group chat runners
 * (create, add members, rename, quit, delete) over the jabber:iq:group requests of the IM server.
 * getInterface() is the plugin of the running service (an empty one before it runs).
 */
public class RosterServicePlugin extends com.garbenor.im.IMBasePlugin{
	
	/** params name (String) and the members (ids or IDObjects); returns the new group's id. */
	public static final int IM_CreateGroupChat		= 520;
	/** params group id and the member ids. */
	public static final int IM_AddGroupChatMember	= 521;
	/** params group id and name. */
	public static final int IM_ChangeGroupChatName	= 522;
	/** param group id. */
	public static final int IM_QuitGroupChat		= 523;
	/** param group id; the admin's only. */
	public static final int IM_DeleteGroupChat		= 524;
	/** The group chats changed; param the groups (Collection of IMGroup). */
	public static final int IM_GroupChatListChanged	= 525;
	/** The contacts changed; param the contacts (Collection of IMContact). */
	public static final int IM_FriendListChanged	= 526;
	
	public static final String NAMESPACE_GROUP = "jabber:iq:group";
	
	private static final RosterServicePlugin sEmpty = new RosterServicePlugin();
	
	private static RosterServicePlugin sInterface;
	
	public static RosterServicePlugin getInterface(){
		RosterServicePlugin p = sInterface;
		return p == null ? sEmpty : p;
	}
	
	private final Map<String, IMGroup> mGroups = new LinkedHashMap<String, IMGroup>();
	
	private final Map<String, IMContact> mContacts = new LinkedHashMap<String, IMContact>();
	
	@Override
	public void onAttachService(IMSystem service) {
		super.onAttachService(service);
		sInterface = this;
		service.managerRegisterRunner(IM_CreateGroupChat, new GroupRunner("create"));
		service.managerRegisterRunner(IM_AddGroupChatMember, new GroupRunner("add"));
		service.managerRegisterRunner(IM_ChangeGroupChatName, new GroupRunner("rename"));
		service.managerRegisterRunner(IM_QuitGroupChat, new GroupRunner("quit"));
		service.managerRegisterRunner(IM_DeleteGroupChat, new GroupRunner("delete"));
	}
	
	@Override
	public void onDetachService() {
		super.onDetachService();
		if(sInterface == this){
			sInterface = null;
		}
	}
	
	/**
	 * Listens to the roster answers and pushes of the new connection.
	 */
	@Override
	public void onCreateConnection(Connection connection){
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if(packet instanceof RosterPacket){
					onRosterPacket((RosterPacket)packet);
				}
			}
		}, com.garbenor.im.AllAcceptPacketFilter.getInstance());
	}
	
	private void onRosterPacket(RosterPacket rp){
		// An answer (result) is the whole roster; a push (set) changes the items it names.
		boolean whole = rp.getType() == IQ.Type.result;
		boolean groupsChanged = whole;
		boolean contactsChanged = false;
		synchronized (this) {
			if(whole){
				mGroups.clear();
				mContacts.clear();
			}
			for(RosterPacket.Item item : rp.getRosterItems()){
				String id = StringUtils.parseName(item.getUser());
				boolean remove = "remove".equals(item.attributes.getAttributeValue("subscription"));
				if(item.isGroup()){
					groupsChanged = true;
					if(remove){
						mGroups.remove(id);
					}else{
						String members = item.attributes.getAttributeValue("members");
						mGroups.put(id, new IMGroup(id, item.getName(), item.attributes.getAttributeValue("admin"), 
								TextUtils.isEmpty(members) ? null : Arrays.asList(members.split(","))));
					}
				}else{
					contactsChanged = true;
					if(remove){
						mContacts.remove(id);
					}else{
						mContacts.put(id, new IMContact(id, item.getName()));
					}
				}
			}
		}
		if(groupsChanged){
			mEventManager.runEvent(IM_GroupChatListChanged, getGroups());
		}
		if(contactsChanged || whole){
			onFriendListChanged();
		}
	}
	
	protected void onFriendListChanged(){
		mEventManager.runEvent(IM_FriendListChanged, getFriends());
	}
	
	public synchronized Collection<IMGroup> getGroups(){
		return Collections.unmodifiableCollection(new ArrayList<IMGroup>(mGroups.values()));
	}
	
	public synchronized IMGroup getGroup(String id){
		return mGroups.get(id);
	}
	
	public synchronized Collection<IMContact> getFriends(){
		return Collections.unmodifiableCollection(new ArrayList<IMContact>(mContacts.values()));
	}
	
	/**
	 * A contact, or else an org group among the friends, with this id.
	 */
	public IMContact getContact(String id){
		for(IMContact c : getFriends()){
			if(c.getId().equals(id)){
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Group events: "groupchanged" asks for the roster again; others are left.
	 */
	@Override
	public void onHandleMessageEvent(Chat chat, Message message, MessageEvent me) {
		if("groupchanged".equals(me.mAttris.getAttributeValue("kind"))){
			mIMService.getConnection().sendPacket(new RosterPacket());
		}
	}
	
	/**
	 * One action of jabber:iq:group for the event's params.
	 */
	private class GroupRunner extends IMSystem.IMEventRunner{
		
		private final String mAction;
		
		GroupRunner(String action){
			mIMService.super();
			mAction = action;
		}

		@Override
		protected boolean onExecute(Event event) throws Exception {
			final StringBuilder sb = new StringBuilder("<query xmlns=\"").append(NAMESPACE_GROUP)
					.append("\" action=\"").append(mAction).append('"');
			Object p0 = event.getParamAtIndex(0);
			Object p1 = event.getParamAtIndex(1);
			String server = mIMService.getServer();
			if("create".equals(mAction)){
				appendAttr(sb, "name", (String)p0);
			}else{
				appendAttr(sb, "id", (String)p0);
				if("rename".equals(mAction)){
					appendAttr(sb, "name", (String)p1);
				}
			}
			sb.append('>');
			if(p1 instanceof Collection){
				for(Object o : (Collection<?>)p1){
					String id = o instanceof IDObject ? ((IDObject)o).getId() : String.valueOf(o);
					sb.append("<item jid=\"").append(StringUtils.escapeForXML(mIMService.addSuffixUserJid(id))).append("\"/>");
				}
			}
			sb.append("</query>");
			IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return sb.toString();
				}
			};
			iq.setType(IQ.Type.set);
			iq.setTo(server);
			PacketCollector collector = mIMService.getConnection().createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			managePacketCollector(collector);
			mIMService.getConnection().sendPacket(iq);
			IQ result = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			mIMService.checkResultIQ(result);
			String groupId = result.getChildAttributes().getAttributeValue("id");
			if("create".equals(mAction)){
				event.addReturnParam(groupId);
			}
			return true;
		}
		
		private void appendAttr(StringBuilder sb,String name,String value){
			sb.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value == null ? "" : value)).append('"');
		}
	}
}

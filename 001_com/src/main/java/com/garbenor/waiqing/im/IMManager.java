/*
 * Wires the app into the IM framework. The constructor registers the avoid-disturb list runner and
 * sets the app's user details, recent-chat provider and chat screens. onLoadTab adds the message
 * tab and a plugin that keeps its unread badge current. createIMPlugin supplies a roster plugin
 * that builds a contact list from the first roster packet. It also turns three kinds of group
 * message events into local system messages and looks up org group members by service discovery.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.module.IMServicePlugin;
import com.garbenor.im.AllAcceptPacketFilter;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMSystem;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.view.UnreadNumberView;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.im.ui.activity.ForwardFromAdbActivity;
import com.garbenor.waiqing.im.ui.activity.LocationMessageActivity;
import com.garbenor.waiqing.im.ui.activity.OrgGroupChatActivity;
import com.garbenor.waiqing.im.ui.activity.SingleChatInfoActivity;
import com.garbenor.waiqing.im.ui.activity.WQGroupChatActivity;
import com.garbenor.waiqing.im.ui.activity.WQRecentChatActivity;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class IMManager implements IMServicePlugin,MainActivityTabPlugin{

	public IMManager(){
		// The URL doubles as the event code, and MessageNotifyManager is given the same code to
		// fetch the list.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetAvoidDisturbList, 
				new SimpleGetListRunner(URLUtils.GetAvoidDisturbList, AvoidDisturb.class));
		MessageNotifyManager.getInstance().setGetAvoidDisturbEventCode(URLUtils.GetAvoidDisturbList);
		// The app's user details, recent-chat rows and chat screens for the IM framework.
		VCardProvider.getInstance().setLoadVCardEventCode(WQEventCode.HTTP_GetUserDetail);
		RecentChatManager.getInstance().setXMessageRecentChatProvider(new WQMessageRecentChatProvider());
		// Process-wide settings; framework lookups made after this constructor runs get these
		// classes.
		IMGlobalSetting.groupChatActivityClass = WQGroupChatActivity.class;
		IMGlobalSetting.discussionChatActivityClass = OrgGroupChatActivity.class;
		IMGlobalSetting.locationMessageActivityClass = LocationMessageActivity.class;
		IMGlobalSetting.forwardActivityClass = ForwardFromAdbActivity.class;
		IMGlobalSetting.singleChatInfoActivityClass = SingleChatInfoActivity.class;
	}
	
	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		activity.registerPlugin(new MainActivityPlugin());
		return new MainTabInfo(WQRecentChatActivity.class, activity.getString(R.string.message), 
				R.drawable.selector_tab_msg, 30);
	}
	
	private static class MainActivityPlugin implements MainActivity.MainTabLoadFinishPlugin,EventManager.OnEventListener{

		private UnreadNumberView mTextViewUnread;

		@Override
		public void onMainTabLoadFinish(MainActivity activity) {
			// The badge may be null; then no listener is added and no load is started.
			mTextViewUnread = activity.addUnreadNumberView(activity.getTabIndex(WQRecentChatActivity.class));
			if(mTextViewUnread != null){
				mTextViewUnread.setVisibility(UnreadNumberView.GONE);
				// The badge is refreshed on each unread-count change; the async recent-chat load
				// follows the registration.
				activity.addAddManageEventCode(EventCode.UnreadMessageCountChanged, this);

				RecentChatManager.getInstance().asyncLoadDataNotify();
			}
		}

		@Override
		public void onEventRunEnd(Event event) {
			if(event.getEventCode() == EventCode.UnreadMessageCountChanged){
				updateUnreadMessageNumberView();
			}
		}
		
		protected void updateUnreadMessageNumberView() {
			int count = RecentChatManager.getInstance().getUnreadMessageTotalCount();
			// A total of 0 hides the badge; 5 shows it with "5".
			if(count > 0){
				mTextViewUnread.setVisibility(UnreadNumberView.VISIBLE);
				mTextViewUnread.setText(String.valueOf(count));
			}else{
				mTextViewUnread.setVisibility(UnreadNumberView.GONE);
			}
		}
	}
	
	@Override
	public IMBasePlugin createIMPlugin() {
		return new WQRosterServiceAppPlugin();
	}

	static class WQRosterServiceAppPlugin extends RosterServicePlugin implements IMSystem.OnPreConnectPlugin{

		/**
		 * Holds the non-group roster items; read through unmodifiable views and trimmed by
		 * removeOrgGroup.
		 */
		List<IMContact> mOrgGroups = new ArrayList<IMContact>();
		
		private WQRosterServiceAppPlugin(){
		}
		
		@Override
		public void onAttachService(IMSystem service) {
			super.onAttachService(service);
			service.managerRegisterRunner(WQEventCode.IM_LookOrgGroupMember, new LookOrgGroupMemberRunner());
		}
		
		@Override
		public void onPreConnect(Connection connection) {
			// Added before connecting, so the first roster packet is seen; the listener goes
			// through mIMService's connection, not the parameter.
			mIMService.getConnection().addPacketListener(new PacketListener() {
				
				@Override
				public void processPacket(Packet packet) {
					if(packet instanceof RosterPacket){
						RosterPacket rp = (RosterPacket)packet;
						// Rebuilt from scratch, so entries from an earlier roster do not linger.
						mOrgGroups.clear();
						for(RosterPacket.Item item : rp.getRosterItems()){
							if(item.isGroup() == false){
								IMContact group = new IMContact(mIMService.removeSuffix(item.getUser()), item.getName());
								mOrgGroups.add(group);
							}
						}
						// The listener removes itself after the first roster packet, so later
						// rosters do not change the list here.
						mIMService.getConnection().removePacketListener(this);
					}
				}
			}, AllAcceptPacketFilter.getInstance());
		}
		
		@Override
		public void onHandleMessageEvent(Chat chat, Message message,
				MessageEvent me) {
			String kind = me.mAttris.getAttributeValue("kind");
			// Each of the three kinds builds the same local message with its own text, posts it as
			// received, and drops the group; any other kind goes to the superclass.
			if("notmember".equals(kind)){
				XMessage xm = mIMService.onCreateXMessage(XMessage.buildMessageId(), 10);
				xm.setContent(mIMService.getString(R.string.message_not_member));
				xm.setFromType(3);
				xm.setGroupId(mIMService.removeSuffix(chat.getParticipant()));
				// The group name comes from the message's nick attribute.
				xm.setGroupName(message.attributes.getAttributeValue("nick"));
				xm.setSendTime(mIMService.parseMessageSendTime(message));
				mIMService.onReceiveMessage(xm);
				
				removeOrgGroup(xm.getGroupId());
			}else if("notexist".equals(kind)){
				XMessage xm = mIMService.onCreateXMessage(XMessage.buildMessageId(), 10);
				xm.setContent(mIMService.getString(R.string.message_not_group));
				xm.setFromType(3);
				xm.setGroupId(mIMService.removeSuffix(chat.getParticipant()));
				xm.setGroupName(message.attributes.getAttributeValue("nick"));
				xm.setSendTime(mIMService.parseMessageSendTime(message));
				mIMService.onReceiveMessage(xm);
				
				removeOrgGroup(xm.getGroupId());
			}else if("orgoff".equals(kind)){
				XMessage xm = mIMService.onCreateXMessage(XMessage.buildMessageId(), 10);
				xm.setContent(mIMService.getString(R.string.message_org_off));
				xm.setFromType(3);
				xm.setGroupId(mIMService.removeSuffix(chat.getParticipant()));
				xm.setGroupName(message.attributes.getAttributeValue("nick"));
				xm.setSendTime(mIMService.parseMessageSendTime(message));
				mIMService.onReceiveMessage(xm);
				
				removeOrgGroup(xm.getGroupId());
			}else{
				super.onHandleMessageEvent(chat, message, me);
			}
		}
		
		private void removeOrgGroup(String id){
			for(IMContact group : mOrgGroups){
				// The break is needed: removing inside a for-each and then iterating on would
				// throw ConcurrentModificationException. An id not in the list fires no event.
				if(group.getId().equals(id)){
					mOrgGroups.remove(group);
					mEventManager.runEvent(WQEventCode.IM_OrgGroupChanged, Collections.unmodifiableCollection(mOrgGroups));
					break;
				}
			}
		}

		@Override
		public Collection<IMContact> getFriends() {
			// A read-only view over the live list, so later removals show through it.
			return Collections.unmodifiableCollection(mOrgGroups);
		}
		
		@Override
		protected void onFriendListChanged() {
			mEventManager.runEvent(IMManager.WQRosterServiceAppPlugin.IM_FriendListChanged, Collections.unmodifiableCollection(mOrgGroups));
		}
		
		/**
		 * Sends a DiscoverItems query to a group's discussion JID and returns the members in the
		 * reply as a List of OrgGroupMember.
		 */
		private class LookOrgGroupMemberRunner extends IMSystem.IMEventRunner{

			public LookOrgGroupMemberRunner(){
				// IMEventRunner is an inner class of IMSystem
				WQRosterServiceAppPlugin.this.mIMService.super();
			}

			@Override
			protected boolean onExecute(Event event) throws Exception {
				// Param 0 is the group id without suffix.
				String id = (String)event.getParamAtIndex(0);
				DiscoverItems di = new DiscoverItems();
				di.setTo(mIMService.addSuffixDiscussionJid(id));
				// The collector is created before the packet is sent, so a fast reply cannot be
				// missed.
				PacketCollector collector = mIMService.getConnection().createPacketCollector(
						new PacketIDFilter(di.getPacketID()));
				managePacketCollector(collector);
				mIMService.getConnection().sendPacket(di);
				// Waits up to Smack's reply timeout; nextResult returns null if no reply comes in
				// that time.
				Packet packet = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				DiscoverItems result = (DiscoverItems)packet;
				mIMService.checkResultIQ(result);
				Iterator<DiscoverItems.Item> it = result.getItems();
				List<OrgGroupMember> members = new ArrayList<OrgGroupMember>();
				while(it.hasNext()){
					DiscoverItems.Item item = it.next();
					// Member ids are stored without the JID suffix.
					members.add(new OrgGroupMember(mIMService.removeSuffix(item.getEntityID()), item.getName()));
				}
				event.addReturnParam(members);
				return true;
			}
		}
	}
}

/*
 * Makes bulletin notices show up as a recent chat with the fixed id "bulletin", and opens the
 * bulletin screen from both the recent chat list and an address book entry. Loading the class
 * registers an instance as an app manager. Through accept and getName, the sync code can name the
 * bulletin chat when the server sends it without a name.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMNotice;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.AddressBookTopItemPlugin;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class NoticeBulletinManager implements IMNoticePlugin,RecentChatLaunchPlugin,SyncRecentChatManager.SyncConstantIdNameProvider,AddressBookTopItemPlugin{

	final static String Notice_Bulletin = "bulletin";
	public final static String Id = Notice_Bulletin;

	static{
		// Runs at class load, so the manager exists once the class is loaded; each construction
		// repeats the registrations made in the constructor.
		XApplication.addManager(new NoticeBulletinManager());
	}
	
	public NoticeBulletinManager(){
		// Marking the id as constant makes the sync code send it without a domain suffix and name
		// it through accept and getName.
		RecentChatManager.getInstance().registerConstantId(Id);
		LocalAvatar.registerAvatarResId(Id, R.drawable.default_avatar_notice);
	}

	public void onHandleIMNotice(IMNotice notice) {
		// Other notice types are ignored; a bulletin becomes a message from the bulletin id and is
		// handed to the HandleRecentChat event.
		if (Notice_Bulletin.equals(notice.mType)){
			XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
			xm.setUserId(Id);
			xm.setUserName(WUtils.getString(R.string.notice_bulletin));
			xm.setContent(notice.mContent);
			xm.setSendTime(notice.mTime);
			AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xm);
		}
	}

	/**
	 * The address book entry shows the bulletin icon and title, and a click on it opens the
	 * bulletin screen.
	 */
	@Override
	public InternalAddressBooksActivity.Plugin onCreateAddressBookPluginItem(BaseActivity act) {
		return new InternalAddressBooksActivity.Plugin(R.drawable.default_contacts_notice,act.getString(R.string.notice_bulletin));
	}

	@Override
	public void onAddressBookPluginClicked(BaseActivity act, InternalAddressBooksActivity.Plugin plugin) {
		SystemUtils.launchActivity(act, NoticeBulletinActivity.class);
	}

	@Override
	public boolean accept(String id) {
		return Id.equals(id);
	}

	@Override
	public String getName() {
		return XApplication.getApplication().getString(R.string.notice_bulletin);
	}

	@Override
	public boolean onLaunchRecentChat(BaseActivity act, RecentChat recentChat) {
		// Returns true only for the bulletin chat, after opening its screen, and false for any
		// other chat.
		if (Id.equals(recentChat.getId())){
			SystemUtils.launchActivity(act, NoticeBulletinActivity.class);
			return true;
		}
		return false;
	}
}

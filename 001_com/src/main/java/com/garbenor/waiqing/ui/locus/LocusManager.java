/*
 * Eagerly created singleton that serves as the locus feature's plugin for several hosts. Its
 * constructor registers a constant fence-warning recent-chat id, that chat's avatar and notify
 * provider, and itself for fun ids "4", "5" and "0". It routes custom-scheme web URLs to native
 * locus screens and turns fence-warning IM notices into recent-chat messages, with a per-user
 * unread mark kept in XDB. It also tracks the location authority: login results, setLocAuth and
 * auth-change notices write it to memory and shared preferences. getLocAuth reads it back, and
 * isFilterFunction filters when it is 0.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.LoginResultHandlePlugin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunctionFilterPlugin;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.im.IMNoticePlugin;
import com.garbenor.waiqing.im.SimpleMessageNotifyProvider;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.RealtimeReviewLocusTabActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class LocusManager implements WebUrlOverridePlugin,IMNoticePlugin,ManageReportSetPlugin,
	RecentChatLaunchPlugin,LoginResultHandlePlugin,HttpLoginListener,FunctionMessageNotifyUIPlugin,
	FunctionFilterPlugin,LocusBusinessUIPlugin,LocusBusinessNamePlugin{

	/**
	 * Eager creation means every registration in the constructor runs as soon as the class is
	 * first used.
	 */
	private static LocusManager instance = new LocusManager();
	
	public static LocusManager getInstance(){
		return instance;
	}
	
	/**
	 * Constant recent-chat id shared by the chat entry, the avatar, the notify provider and the
	 * messages built from fence-warning notices.
	 */
	static final String RecentChatId = "fenceWarning";
	
	/**
	 * Null means not yet loaded. It is read lazily from user preferences with a default of true,
	 * then replaced by each login response.
	 */
	private Boolean mOffDutyStatisticHasToday;
	/**
	 * -1 marks "not loaded yet", so the first getLocAuth call falls back to shared preferences.
	 */
	private int mLocAuth = -1;
	
	private LocusManager(){
		RecentChatManager.getInstance().registerConstantId(RecentChatId);
		LocalAvatar.registerAvatarResId(RecentChatId, R.drawable.default_avatar_warning);
		FunctionManager.registerFunIdPlugin("4", this);
		FunctionManager.registerFunIdPlugin("5", this);
		FunctionManager.registerFunIdPlugin("0", this);
		XMessageRecentChatProvider.registerMessageNotifyProvider(RecentChatId, new SimpleMessageNotifyProvider("push_fence_warning"));
	}
	
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		boolean bOverride = true;
		if(url.startsWith("xbwq://navigate.native.history_analyzee")){
			SystemUtils.launchActivity(activity, OffDutyStatisticTabActivity.class);
		}else if(url.startsWith("xbwq://navigate.native.offduty")){
			SystemUtils.launchActivity(activity, RealtimeReviewLocusTabActivity.class);
		}else if(url.startsWith("xbwq://navigate.native.online")){
			SystemUtils.launchActivity(activity, SubordinateDistributeLocusTabActivity.class);
		}else if(url.startsWith("xbwq://navigate.native.track")){
			Bundle bundle = new Bundle();
			bundle.putInt("page", 1);
			SystemUtils.launchActivity(activity, UserTrackAnalysisTabActivity.class,bundle);
		}else if(url.startsWith("xbwq://navigate.native.mileage")){
			Bundle bundle = new Bundle();
			bundle.putInt("page", 0);
			SystemUtils.launchActivity(activity, UserTrackAnalysisTabActivity.class,bundle);
		}else if(url.equals("xbwq://navigate.native.history_track")){
			SystemUtils.launchActivity(activity, LocusOrgActivity.class);
		}else{
			// Returning false leaves the URL to other handlers or the web view.
			bOverride = false;
		}
		return bOverride;
	}
	
	public boolean isOffDutyStatisticHasToday(){
		if(mOffDutyStatisticHasToday == null){
			mOffDutyStatisticHasToday = WQUserSharedPreferenceDefine.getBoolValue("offduty_statistic",true);
		}
		return mOffDutyStatisticHasToday;
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		// The flag is true when the login response lacks this key and false when the key is
		// present, whatever its value.
		mOffDutyStatisticHasToday = !joRet.has("fuck_today");
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean bAutoLogin) {
		// The login result's loc_auth replaces both the cached and the stored value.
		mLocAuth = result.loc_auth;
		WQSharedPreferenceDefine.setIntValue("locauth", mLocAuth);
	}

	@Override
	public boolean isFilterFunction(String funId) {
		// funId is ignored: while the authority is 0, every fun id this plugin is asked about
		// counts as filtered.
		return getLocAuth() == 0;
	}

	public void setLocAuth(int locAuth){
		mLocAuth = locAuth;
		WQSharedPreferenceDefine.setIntValue("locauth", locAuth);
	}
	
	public int getLocAuth(){
		// After a process start, the first call reads the stored value, or 0 if none was ever
		// stored; later calls return the cached field.
		if(mLocAuth == -1){
			mLocAuth = WQSharedPreferenceDefine.getIntValue("locauth", 0);
		}
		return mLocAuth;
	}
	
	@Override
	public boolean onLaunchRecentChat(BaseActivity activity, RecentChat rc) {
		boolean bRet = false;
		// Only the fence-warning chat is handled here. Other chats return false so other launch
		// plugins can take them.
		if(RecentChatId.equals(rc.getId())){
			SystemUtils.launchActivity(activity, FenceWarningActivity.class);
			bRet = true;
		}
		return bRet;
	}
	
	public void clearUnread(){
		// The count is cleared first. Then all UnreadTag rows are deleted in the background, so
		// the next warning from each user counts as unread again.
		RecentChatManager.getInstance().clearUnreadMessageCount(RecentChatId);
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().deleteAll(UnreadTag.class, true);
			}
		});
	}

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		activity.registerSetItem("online", R.drawable.main_icon_radar,activity.getString(R.string.locus_staff_distribution));	
		activity.registerSetItem("location", R.drawable.main_icon_2_track, activity.getString(R.string.locus_report));	
		activity.registerSetItem("onduty", R.drawable.main_icon_fence, activity.getString(R.string.locus_onduty));	
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder b) {
		// The sort key 30 orders this switch among the other notify settings items.
		b.addInfoItem("push_fence_warning", R.string.locus_receive_fence_warning_msg).setSortKey(30);
	}

	@Override
	public void onHandleIMNotice(IMNotice notice) {
		if("fence_warning".equals(notice.mType)){
			try{
				// The notice content must be JSON. Any parse or build failure is printed and the
				// notice is dropped without a message.
				FenceWarning fw = JsonParseUtils.buildObject(FenceWarning.class, new JSONObject(notice.mContent));
				XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
				xm.setUserId(RecentChatId);
				xm.setUserName(WUtils.getString(R.string.fence_warning));
				xm.setContent(new StringBuilder(String.valueOf(fw.name)).append(",").
							  append(getTimeShow(fw.time)).append(WUtils.getString(R.string.locus_realtimereview_offwork)).toString());
				// The notice time is in seconds. It is multiplied by 1000 for the send time, for
				// example 1000 becomes 1000000 ms.
				xm.setSendTime(fw.time * 1000L);
				// Only the first warning per user counts as unread until cleared
				boolean bReaded = XDB.getInstance().readById(fw.uid, UnreadTag.class, true) != null;
				xm.setReaded(bReaded);
				if(!xm.isReaded()){
					XDB.getInstance().updateOrInsert(new UnreadTag(fw.uid), true);
				}
				
				// The message reaches the recent-chat list through the event manager rather than a
				// direct call.
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xm);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("locauthchange".equals(notice.mType)){
			// The sub type carries the new authority. The function UI is refreshed only when the
			// value actually changes.
			int newAuth = SystemUtils.safeParseInt(notice.mSubType);
			if(getLocAuth() != newAuth){
				setLocAuth(newAuth);
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_UpdateFunctionUI);
			}
		}
	}
	
	/**
	 * The time arrives in seconds and is converted to milliseconds for the day checks. Today and
	 * yesterday show their label followed by hours and minutes; any other day shows the
	 * month-and-day format.
	 */
	private String getTimeShow(long time){
		long millSeconds = time * 1000;
		return DateUtils.isToday(millSeconds) ? new StringBuilder(String.valueOf(WUtils.getString(R.string.today))).
				append(DateFormatUtils.format(time, DateFormatUtils.getHm())).toString()
				: DateUtils.isYestoday(millSeconds) ? new StringBuilder(String.valueOf(WUtils.getString(R.string.yesterday))).
						append(DateFormatUtils.format(time, DateFormatUtils.getHm())).toString()
						: DateFormatUtils.format(time, DateFormatUtils.getBarsMd());
	}
	
	/**
	 * Holds a fence-warning notice's fields: time in seconds, the display name shown in the
	 * message, and the user id used as the unread key.
	 */
	private static class FenceWarning{
		long time;
		String name;
		String uid;
	}
	
	/**
	 * An XDB row keyed by user id that marks an unread fence warning from that user; clearUnread
	 * deletes all of them.
	 */
	private static class UnreadTag extends IDObject {
		private static final long serialVersionUID = 1L;

		public UnreadTag(String id) {
			super(id);
		}
		
	}

	/**
	 * Fixed values for the fun ids registered in the constructor: a grey map marker, a grey
	 * selected text color and a phone timeline icon.
	 */
	@Override
	public int getMapMarkerResId(BusinessInfo bi) {
		return R.drawable.selector_track_map2_grey;
	}

	@Override
	public int getMapMarkerTextSelectColor(BusinessInfo bi) {
		return 0xff868686;
	}

	@Override
	public int getListModeIcon(BusinessInfo bi) {
		return R.drawable.track_timeline_phone;
	}

	@Override
	public int getGroupDataIcon(BusinessDataGroup group) {
		return 0;
	}

	@Override
	public boolean canLaunchDetail(String uid, BusinessDataGroup group) {
		// Always true, so the detail link in LocusBusinessItemAdapterWrapper is shown for these
		// fun ids.
		return true;
	}

	@Override
	public String getBusinessName(String funId) {
		// The same name is returned for every fun id.
		return WUtils.getString(R.string.locus_change_phone);
	}
	
}

package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.im.MessagePlugin;
import com.garbenor.view.UnreadNumberView;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.xunfang.XFEventCode;
import com.garbenor.waiqing.xunfang.XunFangManager;
import com.garbenor.waiqing.xunfang.ui.DataFilterItem;
import com.garbenor.waiqing.xunfang.ui.OrgLookRangeFilterItem;
import com.garbenor.waiqing.xunfang.ui.XFLookPhotosActivity;
import com.garbenor.waiqing.xunfang.ui.collect.CollectFillActivity;
import com.garbenor.waiqing.xunfang.ui.wechat.WeChatMessageConfig;
import com.garbenor.waiqing_xunfang.R;

import java.util.List;

/**
 * The incident (jingqing) function of the patrol module, the collect function whose fill screen
 * it opens, and the WeChat report cards of the chat. It keeps the incidents' new-item counts
 * ("alarm": new incidents, "alarm_comm": replies to me) and tells them with
 * XFEventCode.JQ_UnreadChanged.
 */
public class JQFunctionConfiguration extends FunctionConfiguration{
	
	/**
	 * The IM message type of a shared incident.
	 */
	public static final int Msg_Type_JQ = 41;
	
	/**
	 * The IM message type of a WeChat report card ("wechattasklink").
	 */
	public static final int Msg_Type_WeChat = 42;
	
	public static final String Notify_Alarm		= "alarm";
	public static final String Notify_AlarmComm	= "alarm_comm";
	
	private static boolean sRegistered;
	
	/**
	 * Registers the incident and collect functions (once).
	 */
	public static synchronized void register(){
		if(!sRegistered){
			sRegistered = true;
			WQApplication.registerFunctionInfo(R.string.xunfang_jq_fun, R.drawable.case_btn_report_blue,
					R.drawable.case_btn_report_blue, new JQFunctionConfiguration());
			WQApplication.registerFunctionInfo(R.string.xf_collect, R.drawable.case_btn_photo_blue,
					R.drawable.case_btn_photo_blue, 
					new FunctionConfiguration(XunFangManager.FunId_Collect, CollectFillActivity.class));
			new MessagePlugin(new WeChatMessageConfig(Msg_Type_WeChat));
			new MessagePlugin(new JQMessageConfig(Msg_Type_JQ));
			AndroidEventManager.getInstance().registerEventRunner("/alarm/index/getConfig", new GetConfigListRunner());
			// The list reply carries the count of new replies to me.
			AndroidEventManager.getInstance().addEventListener("/alarm/index/list", new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					if(event.isSuccess()){
						JingQingActivity.Info info = event.findReturnParam(JingQingActivity.Info.class);
						// and the count of new incidents since my last look
						if(info != null && info.new_alarm_num > 0){
							setNotify(Notify_Alarm, info.new_alarm_num);
						}
						if(info != null && info.new_comm_num > 0){
							setNotify(Notify_AlarmComm, info.new_comm_num);
						}
					}
				}
			});
		}
	}

	public JQFunctionConfiguration() {
		super(XunFangManager.FunId_JingQing, JingQingActivity.class);
		setHasDraft(true);
		// an incident's photos open in the patrol viewer, which also saves them to the album
		setListPhotoItemLaunchClass(XFLookPhotosActivity.class);
		manageFunIdPlugin(XunFangManager.FunId_JingQing, new AlarmType1Plugin());
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> list) {
		super.onCreateFilterItems(activity, list);
		list.add(new OrgLookRangeFilterItem());
		list.add(new DataFilterItem("time", R.string.time)
				.addInfoItem("1", R.string.today)
				.addInfoItem("2", R.string.this_week));
	}
	
	public static int getNotify(String type){
		try{
			return Integer.parseInt(WQUserSharedPreferenceDefine.getStringValue("jq_notify_" + type, "0"));
		}catch(NumberFormatException e){
			return 0;
		}
	}
	
	/**
	 * Sets the count of the type and tells it.
	 */
	public static void setNotify(String type,int count){
		WQUserSharedPreferenceDefine.setStringValue("jq_notify_" + type, String.valueOf(count));
		notifyChanged(type);
	}
	
	/**
	 * One more new item of the type (an incident notice came).
	 */
	public static void addNotify(String type){
		setNotify(type, getNotify(type) + 1);
	}
	
	public static void clearNotify(String type){
		setNotify(type, 0);
	}
	
	/**
	 * Tells the stored counts of both types (a screen that shows them opened).
	 */
	public static void asyncloadDataNotify(){
		notifyChanged(Notify_Alarm);
		notifyChanged(Notify_AlarmComm);
	}
	
	private static void notifyChanged(String type){
		JQNotify notify = new JQNotify(type);
		notify.unReadNewsCount = getNotify(type);
		AndroidEventManager.getInstance().runEvent(XFEventCode.JQ_UnreadChanged, notify);
	}
	
	/**
	 * A count of new items: the id is the type ("alarm" or "alarm_comm").
	 */
	public static class JQNotify extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public int unReadNewsCount;
		
		public JQNotify(String type) {
			super(type);
		}
	}
	
	/**
	 * Shows the incident counts as the unread number of the incidents tab.
	 */
	public static class JQTabLoadPlugin extends ActivityPlugin<MainActivity> 
		implements MainActivity.MainTabLoadFinishPlugin,EventManager.OnEventListener{
		
		private UnreadNumberView mUnreadView;
		
		@Override
		protected void onAttachActivity(MainActivity activity) {
			super.onAttachActivity(activity);
			AndroidEventManager.getInstance().addEventListener(XFEventCode.JQ_UnreadChanged, this);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			AndroidEventManager.getInstance().removeEventListener(XFEventCode.JQ_UnreadChanged, this);
		}

		@Override
		public void onMainTabLoadFinish(MainActivity activity) {
			mUnreadView = activity.addUnreadNumberView(activity.getTabIndex(JingQingNewsActivity.class));
			updateUnread();
		}

		@Override
		public void onEventRunEnd(Event event) {
			updateUnread();
		}
		
		private void updateUnread(){
			if(mUnreadView != null){
				int count = getNotify(Notify_Alarm) + getNotify(Notify_AlarmComm);
				mUnreadView.setText(String.valueOf(count));
				mUnreadView.setVisibility(count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
			}
		}
	}
}

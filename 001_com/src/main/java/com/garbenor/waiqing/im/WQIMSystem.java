/*
 * Extends the shared IM system with app-specific behaviour. On creation it sets the discussion
 * flag, enables message ids and registers an HTTP runner for chat history. Before each login it
 * requests server info and builds the login info from the IM URL and port in that server info,
 * unless TestManager supplies a test login. Incoming single-chat notices may toggle the leader
 * role, and each notice is passed to every IMNoticePlugin manager and to the event manager.
 * Messages addressed to "support" are posted over HTTP instead of being sent through the base send
 * path.
 */
package com.garbenor.waiqing.im;

import android.content.res.Resources;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.AllAcceptPacketFilter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.waiqing.TestManager;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQUIProvider;
import com.garbenor.waiqing.activity.RoleChangeActivity;
import com.garbenor.waiqing.model.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WQIMSystem extends IMSystem{
	
	public static final String Notice_Locate = "locate";
	public static final String Notice_LocateStart = "locatestart";
	public static final String Notice_LocateReply = "locatereply";
	public static final String Notice_UploadLocation = "uploadlocation";
	public static final String Notice_LocateFail = "locatefail";
	public static final String Notice_LocoAuthChange = "locauthchange";
	public static final String Notice_ExperienceOffline = "expenter_offline";
	public static final String Notice_FunChanged = "fun_changed";
	public static final String Notice_PlanChanged = "pat_plan_change";
	public static final String Notice_RoleChange = "rolechange";
	public static final String Notice_New = "new_notice";
	public static final String Notice_FenceWarning = "fence_warning";//消息分类=通告，电子围栏违规提醒
	//工作报告通知，消息分类=通告---start
	public static final String Notice_WorkReportDailyAdd = "daily_add";//日报-新增
	public static final String Notice_WorkReportDailyComment = "daily_comm";//日报-评论
	public static final String Notice_WorkReportWeekAdd = "weekly_add";//周报-新增
	public static final String Notice_WorkReportWeekComment = "weekly_comm";//周报-评论
	public static final String Notice_WorkReportMonthAdd = "monthly_add";//月报-新增
	public static final String Notice_WorkReportMonthComment = "monthly_comm";//月报-评论
	//工作报告通知，消息分类=通告---end
	//任务评论  ，消息分类=通告
	public static final String Notice_TaskComment = "task_summa_comm";
	
	/**
	 * True until the first onInitLoginInfo call. The first login may use any server info already
	 * set; every later login clears it before requesting it again.
	 */
	private boolean mFirstLogin = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DISCUSSION_FLAG = "org";
		
		mUseMessageId = true;
		
		// HTTP_GetChatRecord events are served by GetChatRecordRunner below, which also rewrites
		// the locally stored history.
		managerRegisterRunner(EventCode.HTTP_GetChatRecord, new GetChatRecordRunner());
	}
	
	/**
	 * IMLoginInfo的值来源:
	 * user、pwd和server沿用原有的值
	 * port和imurl由服务器提供
	 */
	@Override
	protected void onInitLoginInfo() throws Exception {
		super.onInitLoginInfo();
		
		if(mFirstLogin){
			mFirstLogin = false;
		}else{//非首次登录，使用最新的服务器信息。
			WQApplication.setServerInfo(null);
		}
		
		ServerInfo si = WQApplication.requestGetServerInfo();
		// With no server info there is no IM URL or port, so login initialisation fails by
		// throwing.
		if(si == null){
			throw new Exception("login fail");
		}
		
		IMLoginInfo li = TestManager.getInstance().getTestIMLoginInfo();
		if(li == null){
			// User, password and server come from the existing login info, and only the IM URL and
			// port are replaced. A non-null test login info replaces all of them.
			mLoginInfo = new IMLoginInfo(mLoginInfo.getUser(), mLoginInfo.getPwd(), mLoginInfo.getServer(), si.imurl,si.im_port);
		}else{
			mLoginInfo = li;
		}
	}

	/**
	 * Left empty so the base class's login-info check on start command does nothing here.
	 */
	@Override
	protected void onStartCommandCheckLoginInfo(IMLoginInfo li) {
	}
	
	@Override
	protected void onHandleConnectionClosedOnError() {
		// Clearing the server info before the base handling means any later login has to request
		// it again instead of reusing the values in use when the connection failed.
		WQApplication.setServerInfo(null);
		super.onHandleConnectionClosedOnError();
	}

	@Override
	protected void addLogger() {
		super.addLogger();

		mConnection.addPacketSendingListener(new PacketListener() {
			
			@Override
			public void processPacket(Packet packet) {
				// Only a sent packet whose XML is exactly "<p/>" raises IM_SendPing. Every other
				// outgoing packet is ignored by this listener.
				if("<p/>".equals(packet.toXML())){
					mEventManager.runEvent(WQEventCode.IM_SendPing);
				}
			}
		}, AllAcceptPacketFilter.getInstance());
	}

	@Override
	public Resources getResources() {
		return WQUIProvider.getInstance().createResources(super.getResources());
	}

	@Override
	protected void onProcessSingleChatEvent(Chat chat, Message message,MessageEvent event) {
		super.onProcessSingleChatEvent(chat, message, event);
		// Only message events whose kind attribute is "notice" get handling beyond the base class.
		String kind = event.mAttris.getAttributeValue("kind");
		if("notice".equals(kind)){
			String type = event.mAttris.getAttributeValue("type");
			if(Notice_RoleChange.equals(type)){
				String subType = event.mAttris.getAttributeValue("subtype");
				
				// Subtype "leader" grants the role, and any other subtype, including a missing
				// one, revokes it. When the role already matches, the method returns at once,
				// which also skips the notice dispatch further down.
				if("leader".equals(subType)){
					if(WQApplication.isLeader()){
						return;
					}
					WQApplication.setLeader(true);
				}else{
					if(WQApplication.isLeader() == false){
						return;
					}
					WQApplication.setLeader(false);
				}
				mEventManager.runEvent(WQEventCode.Notify_UpdateFunctionUI);
				mEventManager.runEvent(WQEventCode.Notify_RoleChange);
				
				// The activity launch is posted to the main-thread handler because this callback
				// runs wherever the base class delivers it.
				XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						RoleChangeActivity.launch(WQIMSystem.this);
					}
				});
			}
			
			// Notices of any type reach this point, and so does a role change that actually
			// changed the role. The notice carries the participant id without its suffix, the nick
			// attribute and the parsed send time.
			String nick = message.attributes.getAttributeValue("nick");
			IMNotice notice = new IMNotice(removeSuffix(chat.getParticipant()), nick, event);
			notice.mTime = parseMessageSendTime(message);
			for(IMNoticePlugin p : XApplication.getManagers(IMNoticePlugin.class)){
				p.onHandleIMNotice(notice);
			}
			
			mEventManager.runEvent(WQEventCode.IM_Notice, notice);
		}
	}

	@Override
	protected void doSend(XMessage xm) throws Exception {
		// Support messages map local types to server types: 1→"1" with text, 3→"2" and 5→"3" with
		// URL, 2→"4" with URL plus voice seconds in "data", 4→"5" with URL plus "thumb_pic". Any
		// other type sends only user_id.
		if("support".equals(xm.getOtherSideId())){
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("user_id", IMKernel.getLocalUser());
			int type = xm.getType();
			if(type == 1){
				values.put("type", "1");
				values.put("content", xm.getContent());
			}else if(type == 3){
				values.put("type", "2");
				values.put("content", xm.getUrl());
			}else if(type == 5){
				values.put("type", "3");
				values.put("content", xm.getUrl());
			}else if(type == 2){
				values.put("type", "4");
				values.put("content", xm.getUrl());
				values.put("data", String.valueOf(xm.getVoiceSeconds()));
			}else if(type == 4){
				values.put("type", "5");
				values.put("content", xm.getUrl());
				values.put("thumb_pic", xm.getThumbUrl());
			}
			// The runner is invoked directly with event code 0, so the post runs on the calling
			// thread.
			SimpleRunner sr = new SimpleRunner("/QuestionFeedback/Sendmsg");
			Event e = new Event(0,values);
			sr.onEventRun(e);
		}else{
			super.doSend(xm);
		}
	}

	/**
	 * Expects event params (String conversation id, Integer from type) and returns the parsed
	 * message list as its return param.
	 */
	private class GetChatRecordRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			int fromType = (Integer) event.getParamAtIndex(1);
			
			RequestParams rp = new RequestParams();
			rp.add("id", id);
			JSONObject joResult = doPost(event, "/message/gethistory", rp);
			JSONArray ja = joResult.getJSONArray("list");
			
			int length = ja.length();
			List<XMessage> xms = new ArrayList<XMessage>();
			// One pull parser is created and reused for every entry in the list.
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			for(int index = 0;index < length;++index){
				JSONObject joMsg = ja.getJSONObject(index);
				String s = joMsg.getString("message");
				XMessage xm = createServerMessage(parser, s, id, fromType);
				// Entries that createServerMessage turns into null are dropped, so the result can
				// be shorter than the server list.
				if(xm != null){
					// The server's "time" value overrides whatever send time parsing produced.
					xm.setSendTime(joMsg.getLong("time"));
					xms.add(xm);
				}
			}
			// Deleting before saving makes the stored conversation equal to the server list rather
			// than a merge with older local messages.
			mEventManager.runEvent(EventCode.DB_DeleteMessage,id);
			mEventManager.runEvent(EventCode.DB_SaveAllMessage,id,xms);
			
			event.addReturnParam(xms);
			event.setSuccess(true);
		}
		
	}
	
}

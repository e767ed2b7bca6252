/*
 * Keeps the user's recent chat list and pinned chats in step with a server. Local changes reported
 * by RecentChatManager become SyncInfo rows, which are held in a list and saved to XDB. A
 * background SyncThread waits on that list and posts its rows through the "/message/sync" event.
 * SyncRunner sends the stored chat time with the JSON, stores the chat time the server returns,
 * and replaces all local recent chats and pinned ids with the server's list. onUserInitial must
 * run before onUserRelease: it reloads saved rows and starts the thread that release stops.
 */
package com.garbenor.waiqing.im;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRecentChatManager implements UserInitialListener,UserReleaseListener,EventManager.OnEventListener,RecentChatManager.TopIdObserver,RecentChatManager.RecentChatObserver,ActivityCreateListener{

	private static SyncRecentChatManager instance = new SyncRecentChatManager();
	
	public static SyncRecentChatManager getInstance(){
		return instance;
	}
	
	/**
	 * Assumes any extra object on the chat is a RemarkInfo; a chat without one gives an empty
	 * string.
	 */
	public static String getRemarkInfo(RecentChat rc){
		RemarkInfo ri = (RemarkInfo)rc.getExtraObj();
		return ri == null ? "" : ri.mInfo;
	}
	
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	private List<SyncInfo> mSycnInfos = new LinkedList<SyncInfo>();
	
	private SyncThread mSycnThread;
	/**
	 * -1 means not yet read from preferences; getChatTime loads it lazily, and onUserRelease
	 * resets it so it is read again after the next login.
	 */
	private long mChatTime = -1;
	
	@Override
	public void onActivityCreate(BaseActivity act) {
		// Pushes a sync with no parameters, which SyncRunner turns into a pull with the stored
		// chat time and an empty data object.
		if (act instanceof RecentChatActivity){
			mEventManager.pushEvent("/message/sync");
		}
	}
	
	private SyncRunner mSyncRunner; 
	private SyncRecentChatManager(){
		 mSyncRunner = new SyncRunner();
		mEventManager.registerEventRunner("/message/sync", mSyncRunner);
		XApplication.addManager(this);
	}

	@Override
	public void onUserInitial(String user, boolean bAuto) {
		mEventManager.addEventListener("/message/sync", this);
		mSycnThread = new SyncThread();
		final Thread t = mSycnThread;
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mSycnInfos) {
					mSycnInfos.clear();
					List<SyncInfo> sis = XDB.getInstance().readAll(SyncInfo.class, true);
					if (sis != null){
						mSycnInfos.addAll(sis);
					}
					// Starting the thread inside the lock keeps it from waiting on the queue
					// before the saved rows are in.
					t.start();
				}
			}
		});
	}

	@Override
	public void onUserRelease(String user) {
		mEventManager.removeEventListener("/message/sync", this);
		synchronized (mSycnInfos) {
			mSycnInfos.clear();
		}
		// Setting mDone and interrupting ends the thread's loop; the interrupt breaks it out of
		// wait or sleep, and run catches the exception.
		mSycnThread.mDone = true;
		mSycnThread.interrupt();
		mChatTime = -1;
	}

	@Override
	public void onUpdateRecentChat(RecentChat rc) {
		// Updates, pins and unpins all queue type 0 with the chat's time; only a delete queues
		// type 1, stamped with getFixSystemTime.
		addSycnInfo(new SyncInfo(getJid(rc), 0, rc.getTime()));
	}

	@Override
	public void onDeleteRecentChat(RecentChat rc) {
		addSycnInfo(new SyncInfo(getJid(rc), 1, XApplication.getFixSystemTime()));
	}
	
	@Override
	public void onAddTopId(String id, RecentChat rc) {
		addSycnInfo(new SyncInfo(getJid(rc), 0, rc.getTime()));
	}

	@Override
	public void onRemoveTopId(String id, RecentChat rc) {
		addSycnInfo(new SyncInfo(getJid(rc), 0, rc.getTime()));
	}

	// activity types: 1 single chat, 2 group chat, 3 discussion
	protected String getJid(RecentChat rc){
		// Constant ids go out bare; chats of type 1, 2 or 3 get the user, group or discussion
		// suffix with the im.example domain, and any other type keeps its id.
		return	RecentChatManager.getInstance().isConstantId(rc.getId()) 
					? rc.getId()
					: rc.getActivityType() == 1 ? 	IMKernel.addSuffixUserJid(rc.getId(), "im.example")
						: rc.getActivityType() == 2 ? IMKernel.addSuffixGroupChatJid(rc.getId(), "im.example") 
							: rc.getActivityType() == 3 ? IMKernel.addSuffixDiscussionJid(rc.getId(), "im.example") 
								: rc.getId();
	}
	
	protected void addSycnInfo(SyncInfo si){
		// Times arrive in milliseconds and are kept in seconds, e.g. 1500000 becomes 1500; the
		// division changes the passed object.
		si.time /= 1000;
		synchronized (mSycnInfos) {
			// An earlier equal entry is removed so the newer one goes to the end; the row is saved
			// before notify wakes a SyncThread waiting on this list.
			if (mSycnInfos.contains(si)){
				mSycnInfos.remove(si);
			}
			mSycnInfos.add(si);
			XDB.getInstance().updateOrInsert(si, true);
			mSycnInfos.notify();
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		if ("/message/sync".equals(evt.getStringCode())){
			synchronized (mSycnThread) {
				mSycnThread.notify();
			}
		}
	}
	
	/**
	 * Clears every pinned id before storing the server's ones, so pins missing from the response
	 * are dropped; then replaces the whole recent chat list.
	 */
	private synchronized void doReplace(List<RecentChatManager.TopId> tops,List<RecentChat> rcs){
		RecentChatManager.getInstance().removeAllTopId(false);
		for (RecentChatManager.TopId top : tops){
			XDB.getInstance().updateOrInsert(top, true);
		}
		RecentChatManager.getInstance().replaceAll(rcs);
	}
	
	private void handleSyncInfos()throws Exception{
		// Takes the same lock as SyncRunner.onEventRun, so a queued post and a sync pushed from
		// the recent chat screen cannot overlap.
		synchronized (mSyncRunner) {
			List<SyncInfo> sis;
			synchronized (mSycnInfos) {
				// A snapshot is needed because buildSyncJson, evaluated as the second event
				// argument, empties the list.
				sis = new ArrayList<SyncInfo>(mSycnInfos);
			}
			// The queued rows stay saved until the server has taken them, so after a failed post
			// the next login sends them. A chat changed again meanwhile keeps its row.
			if (mEventManager.runEvent("/message/sync",getChatTime(),buildSyncJson()).isSuccess()){
				synchronized (mSycnInfos) {
					for (SyncInfo si : sis){
						if (!mSycnInfos.contains(si)){
							XDB.getInstance().delete(si.getId(), SyncInfo.class, true);
						}
					}
				}
			}
		}
	}
	
	public long getChatTime(){
		if (mChatTime == -1){
			mChatTime = SystemUtils.safeParseLong(WQUserSharedPreferenceDefine.getStringValue("chattime",null));
		}
		return mChatTime;
	}
	
	public void setChatTime(long time){
		mChatTime = time;
		WQUserSharedPreferenceDefine.setStringValue("chattime", String.valueOf(time));
	}
	
	/**
	 * Drains the whole queue: the list is cleared once the JSON is built (the persisted SyncInfo
	 * rows are deleted by handleSyncInfos once the post succeeds).
	 */
	private synchronized JSONObject buildSyncJson() throws Exception{
		JSONObject jo = new JSONObject();
		JSONArray jaUpdate = new JSONArray();
		JSONArray jaDelete = new JSONArray();
		synchronized (mSycnInfos) {
		for (SyncInfo si : mSycnInfos){
			// Type 1 rows need only uid and time; update rows also carry the chat's current data.
			if (si.type == 1){
				JSONObject j = new JSONObject();
				j.put("uid", si.getId());
				j.put("time", si.time);
				jaDelete.put(j);
			}else{
				JSONObject j = new JSONObject();
				String id = IMKernel.removeSuffix(si.getId());
				RecentChat rc = RecentChatManager.getInstance().getRecentChat(id);
				// An update whose chat no longer exists locally gets no entry, yet it is still
				// cleared from the list below.
				if (rc != null){
					j.put("uid", si.getId());
					j.put("name", rc.getName());
					j.put("note", rc.getContent());
					j.put("time", si.time);
					long topTime = RecentChatManager.getInstance().getTopIdTime(id);
					if (topTime != 0){
						// The pin time is kept in milliseconds and sent in seconds, e.g. 2500
						// becomes 2; a value of 0 means not pinned, and the field is then omitted.
						j.put("top_time", (topTime/1000));
					}
					RemarkInfo ri = (RemarkInfo)rc.getExtraObj();
					if (ri != null){
						j.put("remark", ri.mInfo);
						j.put("remark_time", ri.mRemarkTime);
					}
					jaUpdate.put(j);
				}
			}
		}
		jo.put("update", jaUpdate);
		jo.put("remove", jaDelete);
		mSycnInfos.clear();
		}
		return jo;
	}
	
	/**
	 * A queued change keyed by the jid from getJid: type 0 sends the chat's state and type 1 a
	 * removal, with time in seconds after addSycnInfo.
	 */
	private static class SyncInfo extends IDObject{

		private static final long serialVersionUID = 1L;

		int type;
		long time;
		
		public SyncInfo(String id,int type,long time) {
			super(id);
			this.type = type;
			this.time = time;
		}
	}
	
	private class SyncRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			synchronized (mSyncRunner) {
				String chat_time;
				// A pushed event may lack params: index 0 falls back to the stored chat time and
				// index 1 to an empty JSON object.
				Object timeObj = evt.getParamAtIndex(0);
				if (timeObj == null){
					chat_time = String.valueOf(getChatTime());
				}else{
					chat_time = timeObj.toString();
				}
				JSONObject joParms = (JSONObject)evt.getParamAtIndex(1);
				RequestParams params = new RequestParams();
				params.add("chat_time", chat_time);
				if (joParms == null){
					params.add("data", new JSONObject().toString());
				}else{
					params.add("data", joParms.toString());
				}
				
				JSONObject jo = doPost(evt, "/message/sync", params);
				String user = params.getUrlParams("user");
				// The response is applied only when isLocalUser accepts the request's user
				// parameter; otherwise success is never set.
				if (IMKernel.isLocalUser(user)){
					// The server's chat_time is stored first; an empty list leaves local chats
					// untouched but still counts as success.
					long time = jo.getLong("chat_time");
					setChatTime(time);
					
					List<SyncChat> scs = JsonParseUtils.parseArrays(jo, "list", SyncChat.class);
					if (scs.size() > 0){
						List<RecentChat> rcs = new ArrayList<RecentChat>();
						List<RecentChatManager.TopId> tops = new ArrayList<RecentChatManager.TopId>();
						for (SyncChat sc : scs){
							String jid = sc.getId();
							// Server ids carry suffixes and times in seconds; the local chat uses
							// the bare id and milliseconds, e.g. 1500 becomes 1500000.
							RecentChat rc = new RecentChat(IMKernel.removeSuffix(jid));
							rc.setName(sc.name);
							rc.setContent(sc.note);
							rc.setTime(sc.time * 1000);
							// Groups and discussions fill an empty name from the roster, and
							// constant ids take theirs from each provider that accepts them, the
							// last one winning. A plain user jid becomes type 1, and any other id
							// keeps the default activity type.
							if (jid.contains(IMSystem.GROUP_FLAG)){
								rc.setActivityType(2);
								if (TextUtils.isEmpty(rc.getName())){
									IMGroup group = RosterServicePlugin.getInterface()
																		.getGroup(rc.getId());
									if (group != null){
										rc.setName(group.getName());
									}
								}
							}else if (jid.contains(IMSystem.DISCUSSION_FLAG)){
								rc.setActivityType(3);
								if (TextUtils.isEmpty(rc.getName())){
									IMContact group = RosterServicePlugin.getInterface()
																			.getContact(rc.getId());
									if (group != null){
										rc.setName(group.getName());
									}
								}
							}else if (RecentChatManager.getInstance().isConstantId(rc.getId())){
								if (TextUtils.isEmpty(rc.getName())){
									List<SyncConstantIdNameProvider> providers = 
											XApplication.getManagers(SyncConstantIdNameProvider.class);
									for (SyncConstantIdNameProvider p : providers){
										if (p.accept(rc.getId())){
											rc.setName(p.getName());
										}
									}
								}
							}else if (jid.equals(IMKernel.addSuffixUserJid(rc.getId(), "im.example"))){
								rc.setActivityType(1);
							}
							
							if (!TextUtils.isEmpty(sc.remark)){
								RemarkInfo ri = new RemarkInfo();
								ri.mInfo = sc.remark;
								ri.mRemarkTime = sc.remark_time;
								rc.setExtraObj(ri);
							}
							rcs.add(rc);
							if (sc.top_time != 0){
								tops.add(new RecentChatManager.TopId(rc.getId(),sc.top_time * 1000));
							}
						}
						if (tops != null){
							// Newest pin first: the comparator returns 1 when lhs is older.
							Collections.sort(tops,new Comparator<RecentChatManager.TopId>() {
								@Override
								public int compare(RecentChatManager.TopId lhs, RecentChatManager.TopId rhs) {
									return lhs.getTime() < rhs.getTime() ? 1 : -1;
								}
							});
						}
						if (!IMKernel.isLocalUser(user)){
							return;
						}
						doReplace(tops, rcs);
						// The rebuilt list is returned with the event.
						evt.addReturnParam(rcs);
					}
					evt.setSuccess(true);
				}
			}
		}
		
	}
	
	private class SyncThread extends Thread{

		private boolean mDone;
		
		public SyncThread(){
			setPriority(4);
			setDaemon(true);
		}
		
		@Override
		public void run() {
			try{
				
				// An exception from a sync pass ends this loop, and only onUserInitial starts a
				// new thread.
				while (mDone == false && isInterrupted() == false){
					if (mSycnInfos.size() > 0){
						handleSyncInfos();
					}else{
						synchronized (mSycnInfos) {
							// The size is rechecked under the lock so that a row added between the
							// outer check and the wait is not missed.
							if (mSycnInfos.size() == 0){
								mSycnInfos.wait();
							}
						}
						// Changes made during this pause go out in the same post.
						Thread.sleep(5 * 1000);
					}
				}
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Implemented by app managers that name constant ids; SyncRunner asks each one when the server
	 * sends such a chat without a name.
	 */
	public static interface SyncConstantIdNameProvider extends AppBaseListener{

		boolean accept(String id);
		
		String getName();
		
	}
	
	private static class SyncChat extends IDObject{

		private static final long serialVersionUID = 1L;

		String name;
		String note;
		long time;
		long top_time;
		
		String remark;
		long remark_time;
		
		public SyncChat(JSONObject jo)throws JSONException {
			// uid becomes the id, and the other fields are filled by JsonParseUtils.parse;
			// SyncRunner reads time and top_time as seconds.
			super(jo.getString("uid"));
			JsonParseUtils.parse(jo, this);
		}
		
		
	}
}

package com.garbenor.im.recentchat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.DBUtils;
import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recent chats of the local user (table "recentchat") and the pinned ones (TopId records).
 * It runs HandleRecentChat (param 0 an XMessage): the message's conversation moves up with the
 * message's text and, unread, counts one more unless the conversation is open. Observers
 * (managers implementing RecentChatObserver or TopIdObserver) hear each change; the screens hear
 * IM_RecentChatChanged and UnreadMessageCountChanged.
 */
public class RecentChatManager implements EventManager.OnEventRunner{
	
	/** The recent chats changed. */
	public static final int IM_RecentChatChanged = 510;
	
	public static interface RecentChatObserver{
		public void onUpdateRecentChat(RecentChat rc);
		
		public void onDeleteRecentChat(RecentChat rc);
	}
	
	public static interface TopIdObserver{
		public void onAddTopId(String id,RecentChat rc);
		
		public void onRemoveTopId(String id,RecentChat rc);
	}
	
	/**
	 * A pinned conversation and when it was pinned.
	 */
	public static class TopId extends IDObject{
		private static final long serialVersionUID = 1L;
		
		private long mTime;
		
		public TopId(String id,long time){
			super(id);
			mTime = time;
		}
		
		public long getTime(){
			return mTime;
		}
	}
	
	private static RecentChatManager instance;
	
	public static synchronized RecentChatManager getInstance(){
		if(instance == null){
			instance = new RecentChatManager();
		}
		return instance;
	}
	
	private final Map<String, RecentChat> mRecentChats = new LinkedHashMap<String, RecentChat>();
	
	private final Map<String, TopId> mTopIds = new LinkedHashMap<String, TopId>();
	
	private final Set<String> mConstantIds = new HashSet<String>();
	
	private XMessageRecentChatProvider mXMessageProvider = new XMessageRecentChatProvider();
	
	private String mActiveId;
	
	private boolean mLoaded;
	
	private String mLoadedUser;
	
	private RecentChatManager(){
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HandleRecentChat, this);
	}
	
	public void setXMessageRecentChatProvider(XMessageRecentChatProvider provider){
		mXMessageProvider = provider;
	}
	
	public void registerConstantId(String id){
		synchronized (mConstantIds) {
			mConstantIds.add(id);
		}
	}
	
	public boolean isConstantId(String id){
		synchronized (mConstantIds) {
			return mConstantIds.contains(id);
		}
	}
	
	/**
	 * The conversation shown now: its messages count as read.
	 */
	public void setActiveId(String id){
		mActiveId = id;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		Object obj = event.getParamAtIndex(0);
		if(obj instanceof XMessage){
			event.setSuccess(handleMessage((XMessage)obj));
		}
	}
	
	private boolean handleMessage(XMessage xm){
		String id = mXMessageProvider.getId(xm);
		if(id == null){
			return false;
		}
		RecentChat rc;
		synchronized (this) {
			checkLoad();
			rc = mRecentChats.remove(id);
			if(rc == null){
				rc = new RecentChat(id);
				rc.setActivityType(mXMessageProvider.getActivityType(xm));
			}
			String name = mXMessageProvider.getName(xm);
			if(name != null && name.length() > 0){
				rc.setName(name);
			}
			rc.setContent(mXMessageProvider.getContent(xm));
			rc.setTime(xm.getSendTime());
			if(mXMessageProvider.isUnread(xm)){
				if(id.equals(mActiveId)){
					xm.setReaded(true);
				}else{
					rc.setUnreadMessageCount(rc.getUnreadMessageCount() + 1);
				}
			}
			// newest first
			LinkedHashMap<String, RecentChat> copy = new LinkedHashMap<String, RecentChat>(mRecentChats);
			mRecentChats.clear();
			mRecentChats.put(id, rc);
			mRecentChats.putAll(copy);
		}
		RecentChatDBUtils.saveRecentChatDb(rc);
		mXMessageProvider.onHandled(id, xm);
		for(RecentChatObserver o : XApplication.getManagers(RecentChatObserver.class)){
			o.onUpdateRecentChat(rc);
		}
		notifyChanged();
		return true;
	}
	
	private void notifyChanged(){
		EventManager em = AndroidEventManager.getInstance();
		em.runEvent(IM_RecentChatChanged);
		em.runEvent(EventCode.UnreadMessageCountChanged);
	}
	
	/**
	 * Loads the stored recent chats and pins of the local user once.
	 */
	private void checkLoad(){
		String user = com.garbenor.im.IMKernel.getLocalUser();
		if(mLoaded && (user == null ? mLoadedUser == null : user.equals(mLoadedUser))){
			return;
		}
		mLoaded = true;
		mLoadedUser = user;
		mRecentChats.clear();
		mTopIds.clear();
		final List<RecentChat> rcs = new ArrayList<RecentChat>();
		// The table has columns of its own (RecentChatDBUtils), so it is queried on the database.
		XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
			@Override
			public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper ch) throws SQLiteException {
				if(!DBUtils.tabbleIsExist("recentchat", db)){
					return;
				}
				Cursor c = db.query("recentchat", null, null, null, null, null, null);
				try{
					while(c.moveToNext()){
						rcs.add(readRecentChat(c));
					}
				}finally{
					c.close();
				}
			}
		}, true);
		Collections.sort(rcs, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat lhs, RecentChat rhs) {
				return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
			}
		});
		for(RecentChat rc : rcs){
			mRecentChats.put(rc.getId(), rc);
		}
		List<TopId> tops = XDB.getInstance().readAll(TopId.class, true);
		if(tops != null){
			for(TopId top : tops){
				mTopIds.put(top.getId(), top);
			}
		}
	}
	
	private static RecentChat readRecentChat(Cursor c){
		RecentChat rc = new RecentChat(c.getString(c.getColumnIndex("userid")));
		rc.setName(c.getString(c.getColumnIndex("name")));
		rc.setContent(c.getString(c.getColumnIndex("content")));
		rc.setActivityType(c.getInt(c.getColumnIndex("activitytype")));
		rc.setUnreadMessageCount(c.getInt(c.getColumnIndex("unreadcount")));
		rc.setTime(c.getLong(c.getColumnIndex("updatetime")));
		byte[] data = c.getBlob(c.getColumnIndex("extraobj"));
		if(data != null){
			rc.setExtraObj(XDB.deserialize(data));
		}
		rc.setExtraObjChanged(false);
		return rc;
	}
	
	/**
	 * Loads in the background, then tells the screens.
	 */
	public void asyncLoadDataNotify(){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				synchronized (RecentChatManager.this) {
					checkLoad();
				}
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						notifyChanged();
					}
				});
			}
		});
	}
	
	/**
	 * Pinned chats first (latest pin first), then the others, newest first.
	 */
	public synchronized List<RecentChat> getAllRecentChat(){
		checkLoad();
		List<RecentChat> ret = new ArrayList<RecentChat>();
		List<TopId> tops = new ArrayList<TopId>(mTopIds.values());
		Collections.sort(tops, new Comparator<TopId>() {
			@Override
			public int compare(TopId lhs, TopId rhs) {
				return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
			}
		});
		for(TopId top : tops){
			RecentChat rc = mRecentChats.get(top.getId());
			if(rc != null){
				ret.add(rc);
			}
		}
		for(RecentChat rc : mRecentChats.values()){
			if(!mTopIds.containsKey(rc.getId())){
				ret.add(rc);
			}
		}
		return ret;
	}
	
	public synchronized RecentChat getRecentChat(String id){
		checkLoad();
		return mRecentChats.get(id);
	}
	
	public synchronized int getUnreadMessageTotalCount(){
		checkLoad();
		int count = 0;
		for(RecentChat rc : mRecentChats.values()){
			count += rc.getUnreadMessageCount();
		}
		return count;
	}
	
	public void clearUnreadMessageCount(String id){
		RecentChat rc;
		synchronized (this) {
			checkLoad();
			rc = mRecentChats.get(id);
			if(rc == null || rc.getUnreadMessageCount() == 0){
				return;
			}
			rc.setUnreadMessageCount(0);
		}
		RecentChatDBUtils.saveRecentChatDb(rc);
		notifyChanged();
	}
	
	public void editRecentChat(String id,RecentChatEditCallback callback){
		RecentChat rc = getRecentChat(id);
		if(rc != null && callback.onEditRecentChat(rc)){
			RecentChatDBUtils.saveRecentChatDb(rc);
			for(RecentChatObserver o : XApplication.getManagers(RecentChatObserver.class)){
				o.onUpdateRecentChat(rc);
			}
			notifyChanged();
		}
	}
	
	public void deleteRecentChat(String id){
		RecentChat rc;
		synchronized (this) {
			checkLoad();
			rc = mRecentChats.remove(id);
		}
		if(rc != null){
			RecentChatDBUtils.deleteRecentChatDb(id);
			for(RecentChatObserver o : XApplication.getManagers(RecentChatObserver.class)){
				o.onDeleteRecentChat(rc);
			}
			notifyChanged();
		}
	}
	
	/**
	 * The server's recent chats replace the local ones; unread counts stay.
	 */
	public void replaceAll(List<RecentChat> rcs){
		Map<String, RecentChat> unreads = new LinkedHashMap<String, RecentChat>();
		synchronized (this) {
			checkLoad();
			for(RecentChat rc : rcs){
				RecentChat old = mRecentChats.get(rc.getId());
				if(old != null){
					rc.setUnreadMessageCount(old.getUnreadMessageCount());
					unreads.put(rc.getId(), old);
				}
			}
			mRecentChats.clear();
			for(RecentChat rc : rcs){
				mRecentChats.put(rc.getId(), rc);
			}
			mTopIds.clear();
			List<TopId> tops = XDB.getInstance().readAll(TopId.class, true);
			if(tops != null){
				for(TopId top : tops){
					mTopIds.put(top.getId(), top);
				}
			}
		}
		RecentChatDBUtils.replaceAll(rcs, unreads);
		notifyChanged();
	}
	
	public synchronized boolean isTopId(String id){
		checkLoad();
		return mTopIds.containsKey(id);
	}
	
	public synchronized long getTopIdTime(String id){
		checkLoad();
		TopId top = mTopIds.get(id);
		return top == null ? 0 : top.getTime();
	}
	
	public void addTopId(String id){
		TopId top = new TopId(id, XApplication.getFixSystemTime());
		RecentChat rc;
		synchronized (this) {
			checkLoad();
			mTopIds.put(id, top);
			rc = mRecentChats.get(id);
		}
		XDB.getInstance().updateOrInsert(top, true);
		for(TopIdObserver o : XApplication.getManagers(TopIdObserver.class)){
			o.onAddTopId(id, rc);
		}
		notifyChanged();
	}
	
	public void removeTopId(String id){
		RecentChat rc;
		synchronized (this) {
			checkLoad();
			if(mTopIds.remove(id) == null){
				return;
			}
			rc = mRecentChats.get(id);
		}
		XDB.getInstance().delete(id, TopId.class, true);
		for(TopIdObserver o : XApplication.getManagers(TopIdObserver.class)){
			o.onRemoveTopId(id, rc);
		}
		notifyChanged();
	}
	
	/**
	 * Unpins every chat; observers hear of each when notify.
	 */
	public void removeAllTopId(boolean notify){
		List<TopId> tops;
		synchronized (this) {
			checkLoad();
			tops = new ArrayList<TopId>(mTopIds.values());
			mTopIds.clear();
		}
		XDB.getInstance().deleteAll(TopId.class, true);
		if(notify){
			for(TopId top : tops){
				for(TopIdObserver o : XApplication.getManagers(TopIdObserver.class)){
					o.onRemoveTopId(top.getId(), getRecentChat(top.getId()));
				}
			}
			notifyChanged();
		}
	}
}

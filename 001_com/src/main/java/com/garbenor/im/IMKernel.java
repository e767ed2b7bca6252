package com.garbenor.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.ui.IMGlobalSetting;

import java.io.File;

import org.jivesoftware.smack.proxy.ProxyInfo;

/**
 * The IM side of the application: who the local user is, the stored IM login (preferences
 * "im": user, pwd, server, host, port), starting and stopping the IM service (the manifest's
 * service that extends IMSystem) and the JID forms.
 */
public class IMKernel {
	
	public static final String DEFAULT_SERVER = "im.example";
	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 5222;
	
	private static final String PREFS = "im";
	
	private static IMKernel instance;
	
	public static synchronized IMKernel getInstance(){
		if(instance == null){
			instance = new IMKernel(XApplication.getApplication());
		}
		return instance;
	}
	
	private final Context mContext;
	
	private volatile String mLocalUser;
	
	private volatile boolean mUserInitial;
	
	private volatile ProxyInfo mProxyInfo;
	
	private volatile IMSystem mIMSystem;
	
	private IMKernel(Context context){
		mContext = context;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	private static SharedPreferences getPreferences(){
		return getInstance().mContext.getSharedPreferences(PREFS, 0);
	}
	
	/**
	 * The logged-in user's id, or the stored one before the user is set up; null when nobody
	 * logged in.
	 */
	public static String getLocalUser(){
		String user = getInstance().mLocalUser;
		if(user == null){
			user = getPreferences().getString("user", null);
		}
		return user;
	}
	
	public static boolean isLocalUser(String id){
		return id != null && id.equals(getLocalUser());
	}
	
	/**
	 * True when a login is stored that the app can repeat on its own: the IM login, or the
	 * company server's user name and password (which give the IM login), e.g. those a patrol
	 * device copies from its system after a logout.
	 */
	public static boolean canLogin(){
		return canLogin(null);
	}
	
	/**
	 * As canLogin(); userpwd, when given, receives the stored user and password.
	 */
	public static boolean canLogin(String[] userpwd){
		SharedPreferences sp = getPreferences();
		String user = sp.getString("user", null);
		String pwd = sp.getString("pwd", null);
		if(userpwd != null && userpwd.length >= 2){
			userpwd[0] = user;
			userpwd[1] = pwd;
		}
		return (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd))
				|| (!TextUtils.isEmpty(SharedPreferenceDefine.getStringValue("httpuser", null))
						&& !TextUtils.isEmpty(SharedPreferenceDefine.getStringValue("pwd", null)));
	}
	
	/**
	 * After the company server accepted the login: stores the IM login, sets up the user's
	 * modules and starts the IM service.
	 */
	public void login(String user,String pwd){
		getPreferences().edit().putString("user", user).putString("pwd", pwd).apply();
		initialUserModule(user, false);
		requestStartIM();
	}
	
	/**
	 * Where the IM server is, as the company server tells it.
	 */
	public void setIMServer(String server,String host,int port){
		SharedPreferences.Editor editor = getPreferences().edit();
		if(!TextUtils.isEmpty(server)){
			editor.putString("server", server);
		}
		if(!TextUtils.isEmpty(host)){
			editor.putString("host", host);
		}
		if(port > 0){
			editor.putInt("port", port);
		}
		editor.apply();
	}
	
	/**
	 * The stored IM login; server, host and port fall back to the defaults.
	 */
	public IMLoginInfo getLoginInfo(){
		SharedPreferences sp = getPreferences();
		String host = sp.getString("host", DEFAULT_HOST);
		// a host given with its port ("host:port") and no port apart keeps its own port
		return new IMLoginInfo(sp.getString("user", null), sp.getString("pwd", null), 
				sp.getString("server", DEFAULT_SERVER), host, 
				sp.getInt("port", host.matches("[^:]+:\\d+") ? 0 : DEFAULT_PORT));
	}
	
	public boolean isUserInitial(){
		return mUserInitial;
	}
	
	/**
	 * Sets the user up after an automatic start (services, receivers).
	 */
	public void initialUserModule(String user){
		initialUserModule(user, true);
	}
	
	private synchronized void initialUserModule(String user,boolean bAuto){
		if(mUserInitial && user != null && user.equals(mLocalUser)){
			return;
		}
		if(mUserInitial){
			releaseUser();
		}
		mLocalUser = user;
		mUserInitial = true;
		for(UserInitialListener l : XApplication.getManagers(UserInitialListener.class)){
			l.onUserInitial(user, bAuto);
		}
	}
	
	private synchronized void releaseUser(){
		String user = mLocalUser;
		mUserInitial = false;
		for(UserReleaseListener l : XApplication.getManagers(UserReleaseListener.class)){
			l.onUserRelease(user);
		}
		mLocalUser = null;
	}
	
	/**
	 * Stops the IM service and forgets the password; the user name stays for the next login.
	 */
	public void logout(){
		// the password goes first: the connect loop woken by stopIM must not log in again
		getPreferences().edit().remove("pwd").apply();
		stopIM();
		if(mUserInitial){
			releaseUser();
		}
	}
	
	public void requestStartIM(){
		Class<?> c = findIMSystemClass();
		if(c != null){
			mContext.startService(new Intent(mContext, c));
		}
	}
	
	private void stopIM(){
		Class<?> c = findIMSystemClass();
		if(c != null){
			mContext.stopService(new Intent(mContext, c));
		}
		IMSystem system = mIMSystem;
		if(system != null){
			system.disconnect();
		}
	}
	
	/**
	 * The manifest's service that extends IMSystem (the most derived one when it declares several).
	 */
	private Class<?> findIMSystemClass(){
		Class<?> found = null;
		try{
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 
					PackageManager.GET_SERVICES);
			if(pi.services != null){
				for(ServiceInfo si : pi.services){
					Class<?> c = Class.forName(new ComponentName(mContext, si.name).getClassName());
					if(IMSystem.class.isAssignableFrom(c) && (found == null || found.isAssignableFrom(c))){
						found = c;
					}
				}
			}
		}catch(Exception e){
			XApplication.getLogger().warning("no IM service: " + e);
		}
		return found;
	}
	
	void setIMSystem(IMSystem system){
		mIMSystem = system;
	}
	
	/**
	 * The running IM service, or null.
	 */
	public IMSystem getIMSystem(){
		return mIMSystem;
	}
	
	public void setProxyInfo(ProxyInfo proxyInfo){
		mProxyInfo = proxyInfo;
	}
	
	public ProxyInfo getProxyInfo(){
		return mProxyInfo;
	}
	
	/**
	 * Where the files of messages (voice, pictures, video) are kept.
	 */
	public String getFileFolder(){
		File dir = new File(mContext.getFilesDir(), "im");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	/**
	 * The id part of a JID (before the '@').
	 */
	public static String removeSuffix(String jid){
		if(jid == null){
			return null;
		}
		int pos = jid.indexOf('@');
		return pos >= 0 ? jid.substring(0, pos) : jid;
	}
	
	public static String addSuffixUserJid(String id,String server){
		return id + "@" + server;
	}
	
	public static String addSuffixGroupChatJid(String id,String server){
		return id + "@" + IMSystem.GROUP_FLAG + "." + server;
	}
	
	public static String addSuffixDiscussionJid(String id,String server){
		return id + "@" + IMSystem.DISCUSSION_FLAG + "." + server;
	}
	
	/**
	 * Sends a copy of the message to a user (fromType 1), group chat (2) or org group (3).
	 */
	public static void forwardMessage(XMessage xm,int fromType,String id,String name){
		XMessage copy = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), xm.getType());
		copy.setContent(xm.getContent());
		copy.setUrl(xm.getUrl());
		copy.setThumbUrl(xm.getThumbUrl());
		copy.setVoiceSeconds(xm.getVoiceSeconds());
		copy.setLocation(xm.getLatitude(), xm.getLongitude());
		copy.setExtObj(xm.getExtObj());
		copy.setExtString(xm.getExtString());
		if(xm.isFileExists()){
			copy.setFilePath(xm.getFilePath());
		}
		sendTo(copy, fromType, id, name);
	}
	
	/**
	 * Sends the picture file at path to a user (fromType 1), group chat (2) or org group (3).
	 */
	public static void forwardMessage(String path,int fromType,String id,String name){
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_PHOTO);
		xm.setFilePath(path);
		sendTo(xm, fromType, id, name);
	}
	
	private static void sendTo(XMessage xm,int fromType,String id,String name){
		xm.setFromType(fromType);
		if(fromType == XMessage.FROMTYPE_SINGLE){
			xm.setOtherSideId(id);
			xm.setOtherSideName(name);
		}else{
			xm.setGroupId(id);
			xm.setGroupName(name);
		}
		IMSystem.requestSendMessage(xm);
	}
}

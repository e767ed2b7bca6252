package com.garbenor.waiqing;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XUIProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.fun.PerspectiveTab2Activity;
import com.garbenor.waiqing.aliyun.AliyunUploadRunner;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionFilterPlugin;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.GetServerRunner;
import com.garbenor.waiqing.http.GetAuthRunner;
import com.garbenor.waiqing.http.GetUserDetailRunner;
import com.garbenor.waiqing.http.GetWebViewUrlRunner;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.http.WQHttpPlugin;
import com.garbenor.waiqing.im.WQIMSystem;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.xunfang.XunFangManager;
import com.garbenor.waiqing.xunfang.ui.XFLoginActivity;
import com.garbenor.waiqing.ui.approval.applyfees.ApplyFees;
import com.garbenor.waiqing.ui.approval.applyfees.ApplyFeesFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.reimburse.Reimburse;
import com.garbenor.waiqing.ui.approval.reimburse.ReimburseFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.travel.Travel;
import com.garbenor.waiqing.ui.approval.travel.TravelFunctionConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The application. It starts what nothing else starts: the HTTP plugin and the app's own event
 * runners, the function configurations and the module managers (StartClasses), and the server
 * change handler. It keeps the company's server info, the leader flag, the registered functions
 * and their unread counts.
 */
public class WQApplication extends XApplication{
	
	public static interface FunctionSubUnreadObserver{
		public void onSubUnreadAdded(String funId);
		
		public void onSubUnreadCleared(String funId);
	}
	
	/**
	 * Classes that register themselves when loaded (a static block, or a getInstance that adds
	 * the manager), or managers that are to be added: each is loaded, its getInstance() called
	 * when it has one, else its public no-argument constructor, and the object is added as a
	 * manager (once). Each area puts its own here.
	 */
	static final String[] StartClasses = {
		// functions
		"com.garbenor.waiqing.ui.daka.DakaFunctionConfiguration",
		"com.garbenor.waiqing.ui.approval.askleave.AskLeaveFunctionConfiguration",
		"com.garbenor.waiqing.ui.workreport.WorkReportManager",
		"com.garbenor.waiqing.ui.task.TaskFunctionConfiguration",
		"com.garbenor.waiqing.ui.offline.OfflineManager",
		"com.garbenor.waiqing.xunfang.XunFangManager",
		// main screen tabs
		"com.garbenor.waiqing.im.IMManager",
		"com.garbenor.waiqing.ui.managereport.ManageReportManager",
		"com.garbenor.waiqing.ui.analyze.BusinessAnalysisManager",
		// modules
		"com.garbenor.waiqing.ui.experience.ExperienceManager",
		"com.garbenor.waiqing.ui.a.customfields.CustomTextManager",
		"com.garbenor.waiqing.ui.a.draft.DraftManager",
		"com.garbenor.waiqing.ui.locus.LocusManager",
		"com.garbenor.waiqing.im.SyncRecentChatManager",
		"com.garbenor.waiqing.im.NoticeBulletinManager",
		"com.garbenor.waiqing.locate.UnusualManager",
		"com.garbenor.waiqing.AlarmItemManger",
		"com.garbenor.waiqing.ProxyManager",
		"com.garbenor.waiqing.locate.LocateManager",
		"com.garbenor.map.MockLocationCheckManager",
	};
	
	/**
	 * The IM notices of new items (and comments on them) that count as unread for a function.
	 */
	static final HashMap<String, String> NoticeTypeToFunId = new HashMap<String, String>();
	static{
		NoticeTypeToFunId.put(WQIMSystem.Notice_WorkReportDailyAdd, "35");
		NoticeTypeToFunId.put(WQIMSystem.Notice_WorkReportDailyComment, "35");
		NoticeTypeToFunId.put(WQIMSystem.Notice_WorkReportWeekAdd, "36");
		NoticeTypeToFunId.put(WQIMSystem.Notice_WorkReportWeekComment, "36");
		NoticeTypeToFunId.put(WQIMSystem.Notice_WorkReportMonthAdd, "37");
		NoticeTypeToFunId.put(WQIMSystem.Notice_WorkReportMonthComment, "37");
		NoticeTypeToFunId.put(WQIMSystem.Notice_TaskComment, "21");
	}
	
	private static ServerInfo sServerInfo;
	private static Exception sServerInfoError;
	private static Boolean sIsLeader;
	private static boolean sIsLoginRunning;
	
	private static LinkedHashMap<String, FunctionInfo> sMapIdToFunctionInfo = new LinkedHashMap<String, FunctionInfo>();
	private static HashMap<String, Integer> sMapFunIdToUnread = new HashMap<String, Integer>();
	private static HashMap<String, List<FunctionSubUnreadObserver>> sMapFunIdToSubUnreadObservers = 
			new HashMap<String, List<FunctionSubUnreadObserver>>();
	private static List<WifiChangeReceiver.INetworkChangeListener> sWifiListeners = 
			new ArrayList<WifiChangeReceiver.INetworkChangeListener>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		XUIProvider.setInstance(new WQUIProvider());
		addManager(new WQHttpPlugin());
		
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(URLUtils.GetServer, new GetServerRunner());
		em.registerEventRunner(WQEventCode.HTTP_Login, new LoginRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetUserDetail, new GetUserDetailRunner());
		em.registerEventRunner(WQEventCode.Http_GetWebViewUrl, new GetWebViewUrlRunner());
		em.registerEventRunner(WQEventCode.HTTP_PostFile, new AliyunUploadRunner());
		em.registerEventRunner(WQEventCode.HTTP_GetAuth, new GetAuthRunner());
		
		em.addEventListener(WQEventCode.IM_Notice, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				IMNotice notice = event.findParam(IMNotice.class);
				String funId = notice == null ? null : NoticeTypeToFunId.get(notice.mType);
				if(funId != null){
					addFunctionUnread(funId);
				}
			}
		});
		
		URLUtils.setServerChangeHandler(new NormalServerHandler());
		
		// travel, expense and reimbursement register here, as leave does in its own class
		registerFunctionInfo(R.string.fun_travel, R.drawable.main_icon_1_travel, R.drawable.main_floder_1,
				new TravelFunctionConfiguration("3", PerspectiveTab2Activity.class)
				.setReflectPrefix(Travel.class.getName()).setUseSimpleRemoteUI(true, 0)
				.setPackageName(Travel.class.getPackage().getName()));
		registerFunctionInfo(R.string.fun_apply_fees, R.drawable.main_icon_3_applyfees, R.drawable.main_floder_1,
				new ApplyFeesFunctionConfiguration("6", PerspectiveTab2Activity.class)
				.setReflectPrefix(ApplyFees.class.getName()).setUseSimpleRemoteUI(true, 0)
				.setPackageName(ApplyFees.class.getPackage().getName()));
		registerFunctionInfo(R.string.fun_reimbursement, R.drawable.main_icon_3_expense, R.drawable.main_floder_1,
				new ReimburseFunctionConfiguration("7", PerspectiveTab2Activity.class)
				.setReflectPrefix(Reimburse.class.getName()).setUseSimpleRemoteUI(true, 0)
				.setPackageName(Reimburse.class.getPackage().getName()));
		
		for(String name : StartClasses){
			startClass(name);
		}
		
		PluginManager.loadAppPlugin();
	}
	
	private static void startClass(String name){
		try{
			Class<?> c = Class.forName(name);
			if(!getManagers(c).isEmpty()){
				// its static block added it already
				return;
			}
			Object o = null;
			Method m = null;
			try{
				m = c.getMethod("getInstance");
			}catch(NoSuchMethodException e){
			}
			if(m != null){
				o = m.invoke(null);
			}else{
				try{
					o = c.getConstructor().newInstance();
				}catch(NoSuchMethodException e){
				}
			}
			if(o != null){
				addManager(o);
			}
		}catch(Exception e){
			getLogger().warning("start " + name + " failed: " + e);
		}catch(LinkageError e){
			// a class whose own start failed: the app starts without it
			getLogger().warning("start " + name + " failed: " + e);
		}
	}
	
	public static Class<?> getLoginClass(){
		if(XunFangManager.isXunFangUser()){
			return XFLoginActivity.class;
		}
		return LoginActivity.class;
	}
	
	/**
	 * Opens the login screen as a new task, e.g. after the session ended outside any screen.
	 */
	public static void launchLoginNewTask(){
		if(!sIsLoginRunning){
			Intent intent = new Intent(getApplication(), getLoginClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getApplication().startActivity(intent);
		}
	}
	
	public static void setLoginRunning(boolean bRunning){
		sIsLoginRunning = bRunning;
	}
	
	/**
	 * Ends the session: the IM connection and user data are released, the password and the
	 * company's server info are dropped. The company and user name stay for the next login.
	 */
	public static void logout(){
		IMKernel.getInstance().logout();
		WQSharedPreferenceDefine.setStringValue("pwd", "");
		setServerInfo(null);
		ServerInfo.delete();
		synchronized (sMapFunIdToUnread) {
			sMapFunIdToUnread.clear();
		}
		setLeader(false);
	}
	
	public static void setServerInfo(ServerInfo si){
		synchronized (WQApplication.class) {
			sServerInfo = si;
		}
	}
	
	public static ServerInfo requestGetServerInfo(){
		return requestGetServerInfo(true);
	}
	
	/**
	 * The company's server info: the cached one, else (when bUseStored) the stored one, else
	 * asked of the server for the company name the login screen saved. Null when there is none
	 * and the server can't be asked. The login request passes false, so that it always asks.
	 */
	public static synchronized ServerInfo requestGetServerInfo(boolean bUseStored){
		sServerInfoError = null;
		if(sServerInfo == null && bUseStored){
			sServerInfo = ServerInfo.read();
		}
		if(sServerInfo == null){
			String comName = WQSharedPreferenceDefine.getStringValue("com_name", null);
			if(!TextUtils.isEmpty(comName)){
				Event e = AndroidEventManager.getInstance().runEvent(URLUtils.GetServer, comName);
				sServerInfoError = e.getFailException();
				ServerInfo si = e.isSuccess() ? e.findReturnParam(ServerInfo.class) : null;
				if(si != null){
					ServerInfo.save(si);
					sServerInfo = si;
				}
			}
		}
		return sServerInfo;
	}
	
	/** Why the last requestGetServerInfo's ask of the server failed (its reply's error, or none), else null. */
	public static synchronized Exception getServerInfoError(){
		return sServerInfoError;
	}
	
	public static boolean isLeader(){
		if(sIsLeader == null){
			sIsLeader = WQSharedPreferenceDefine.getBooleanValue("isleader", false);
		}
		return sIsLeader;
	}
	
	public static void setLeader(boolean bLeader){
		sIsLeader = bLeader;
		WQSharedPreferenceDefine.setBooleanValue("isleader", bLeader);
	}
	
	public static boolean isChinaEnvironment(){
		return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
	}
	
	public static boolean checkExternalStorageAvailable(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Registers a function: its name, icon, folder icon and configuration, which is loaded.
	 */
	public static FunctionInfo registerFunctionInfo(int nameId,int iconId,int folderIconId,FunctionConfiguration fc){
		FunctionInfo fi = new FunctionInfo(fc.getFunId(), nameId, iconId, folderIconId, fc);
		synchronized (sMapIdToFunctionInfo) {
			sMapIdToFunctionInfo.put(fc.getFunId(), fi);
		}
		fc.load();
		return fi;
	}
	
	public static FunctionInfo getFunctionInfo(String funId){
		synchronized (sMapIdToFunctionInfo) {
			return sMapIdToFunctionInfo.get(funId);
		}
	}
	
	/**
	 * The id of the function whose package holds the activity class, or null.
	 */
	public static String getFunIdByPackage(Class<?> activityClass){
		String name = activityClass.getName();
		synchronized (sMapIdToFunctionInfo) {
			for(FunctionInfo fi : sMapIdToFunctionInfo.values()){
				String pack = fi.getFunctionConfiguration().getPackageName();
				if(!TextUtils.isEmpty(pack) && name.startsWith(pack + ".")){
					return fi.getId();
				}
			}
		}
		return null;
	}
	
	/**
	 * True when a FunctionFilterPlugin of the function hides it from the user.
	 */
	public static boolean filterFunction(String funId){
		for(FunctionFilterPlugin p : FunctionManager.getFunIdPlugins(funId, FunctionFilterPlugin.class)){
			if(p.isFilterFunction(funId)){
				return true;
			}
		}
		return false;
	}
	
	public static int getFunctionUnread(String funId){
		synchronized (sMapFunIdToUnread) {
			Integer unread = sMapFunIdToUnread.get(funId);
			return unread == null ? 0 : unread;
		}
	}
	
	public static void addFunctionUnread(String funId){
		synchronized (sMapFunIdToUnread) {
			sMapFunIdToUnread.put(funId, getFunctionUnread(funId) + 1);
		}
		for(FunctionSubUnreadObserver o : getSubUnreadObservers(funId)){
			o.onSubUnreadAdded(funId);
		}
		notifyFunctionUnreadChanged(funId);
	}
	
	public static void reduceFunctionUnread(String funId){
		synchronized (sMapFunIdToUnread) {
			int unread = getFunctionUnread(funId);
			if(unread > 0){
				sMapFunIdToUnread.put(funId, unread - 1);
			}
		}
		notifyFunctionUnreadChanged(funId);
	}
	
	public static void clearFunctionUnread(String funId){
		synchronized (sMapFunIdToUnread) {
			sMapFunIdToUnread.remove(funId);
		}
		clearFunctionSubUnread(funId);
		notifyFunctionUnreadChanged(funId);
	}
	
	/**
	 * Tells the function's observers that its new items were seen (its notification goes).
	 */
	public static void clearFunctionSubUnread(String funId){
		for(FunctionSubUnreadObserver o : getSubUnreadObservers(funId)){
			o.onSubUnreadCleared(funId);
		}
	}
	
	public static void registerFunctionSubUnreadObserver(String funId,FunctionSubUnreadObserver observer){
		synchronized (sMapFunIdToSubUnreadObservers) {
			List<FunctionSubUnreadObserver> observers = sMapFunIdToSubUnreadObservers.get(funId);
			if(observers == null){
				observers = new ArrayList<FunctionSubUnreadObserver>();
				sMapFunIdToSubUnreadObservers.put(funId, observers);
			}
			observers.add(observer);
		}
	}
	
	private static List<FunctionSubUnreadObserver> getSubUnreadObservers(String funId){
		synchronized (sMapFunIdToSubUnreadObservers) {
			List<FunctionSubUnreadObserver> observers = sMapFunIdToSubUnreadObservers.get(funId);
			return observers == null ? new ArrayList<FunctionSubUnreadObserver>() 
					: new ArrayList<FunctionSubUnreadObserver>(observers);
		}
	}
	
	private static void notifyFunctionUnreadChanged(String funId){
		AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_Function_Unread_Changed, funId);
	}
	
	public static void addWifiListener(WifiChangeReceiver.INetworkChangeListener listener){
		synchronized (sWifiListeners) {
			if(!sWifiListeners.contains(listener)){
				sWifiListeners.add(listener);
			}
		}
	}
	
	public static void removeWifiListener(WifiChangeReceiver.INetworkChangeListener listener){
		synchronized (sWifiListeners) {
			sWifiListeners.remove(listener);
		}
	}
	
	static void notifyWifiChange(boolean isConnected){
		List<WifiChangeReceiver.INetworkChangeListener> listeners;
		synchronized (sWifiListeners) {
			listeners = new ArrayList<WifiChangeReceiver.INetworkChangeListener>(sWifiListeners);
		}
		for(WifiChangeReceiver.INetworkChangeListener l : listeners){
			l.onWifiChange(isConnected);
		}
	}
}

package com.garbenor.waiqing.activity.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.view.UnreadNumberView;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The main screen: a bar of tabs, each showing an activity. The functions, address book and more
 * tabs are its own; the MainActivityTabPlugin managers add theirs (messages, manage report ...).
 * Opened without a fresh login (the app started with a stored user), it logs in again in the
 * background.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String Extra_Logined = "logined";
	
	public static interface MainTabLoadFinishPlugin extends ActivityBasePlugin{
		public void onMainTabLoadFinish(MainActivity activity);
	}
	
	/**
	 * Asks the main screen to load its tabs again, e.g. when the login reply changed which show.
	 */
	public class ReloadTabHandler{
		public void requestReloadTab(){
			XApplication.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if(!isFinishing()){
						loadTabs();
					}
				}
			});
		}
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	private LocalActivityManager	mLocalActivityManager;
	private FrameLayout				mViewContent;
	private LinearLayout			mViewTab;
	private List<MainTabInfo>		mTabInfos = new ArrayList<MainTabInfo>();
	private List<View>				mTabViews = new ArrayList<View>();
	private int						mCurrentIndex = -1;
	private List<Integer>			mManageEventCodes = new ArrayList<Integer>();
	private List<EventManager.OnEventListener> mManageEventListeners = new ArrayList<EventManager.OnEventListener>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState == null ? null : 
				savedInstanceState.getBundle("tabs"));
		mViewContent = (FrameLayout)findViewById(R.id.viewContent);
		mViewTab = (LinearLayout)findViewById(R.id.viewTab);
		
		loadTabs();
		
		if(!getIntent().getBooleanExtra(Extra_Logined, false)){
			autoLogin();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.main_activity;
	}
	
	/**
	 * The app started with a stored user: its user data is opened and the login is repeated in
	 * the background, so that the managers get a fresh login reply.
	 */
	private void autoLogin(){
		String[] userpwd = new String[2];
		if(IMKernel.canLogin(userpwd)){
			if(!IMKernel.getInstance().isUserInitial()){
				IMKernel.getInstance().initialUserModule(userpwd[0]);
			}
			String user = WQSharedPreferenceDefine.getStringValue("httpuser", null);
			String pwd = SharedPreferenceDefine.getStringValue("pwd", null);
			if(!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)){
				pushEventNoProgress(WQEventCode.HTTP_Login, user, pwd, true);
			}
		}
	}
	
	public ReloadTabHandler createReloadTabHandler(){
		return new ReloadTabHandler();
	}
	
	/**
	 * Collects the tabs (its own and the managers'), sorts them and shows the bar; the tab that
	 * was showing stays selected when it is still there.
	 */
	protected void loadTabs(){
		Class<?> current = mCurrentIndex >= 0 && mCurrentIndex < mTabInfos.size() ? 
				mTabInfos.get(mCurrentIndex).mActivityClass : null;
		List<MainTabInfo> infos = new ArrayList<MainTabInfo>();
		infos.add(new MainTabInfo(FunctionActivity.class, getString(R.string.main_tab_function), 
				R.drawable.selector_main_tab_function, 40));
		infos.add(new MainTabInfo(WQAddressBooksActivity.class, getString(R.string.main_tab_address_book), 
				R.drawable.selector_main_tab_address_book, 50));
		infos.add(new MainTabInfo(MoreActivity.class, getString(R.string.main_tab_more), 
				R.drawable.selector_main_tab_more, 60));
		for(MainActivityTabPlugin p : XApplication.getManagers(MainActivityTabPlugin.class)){
			MainTabInfo info = p.onLoadTab(this);
			if(info != null){
				infos.add(info);
			}
		}
		Collections.sort(infos, new Comparator<MainTabInfo>() {
			@Override
			public int compare(MainTabInfo lhs, MainTabInfo rhs) {
				return lhs.mOrder < rhs.mOrder ? -1 : (lhs.mOrder == rhs.mOrder ? 0 : 1);
			}
		});
		// one tab a name: a patrol user's home (the live-video home when granted, else the incidents
		// home) and patrol more (order 0) stand before the other 首页 and the main screen's own more
		Set<String> names = new HashSet<String>();
		for(Iterator<MainTabInfo> it = infos.iterator();it.hasNext();){
			if(!names.add(it.next().mName)){
				it.remove();
			}
		}
		mTabInfos = infos;
		
		mViewTab.removeAllViews();
		mTabViews.clear();
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int index = 0;index < infos.size();++index){
			MainTabInfo info = infos.get(index);
			View v = inflater.inflate(R.layout.main_tab_item, mViewTab, false);
			((ImageView)v.findViewById(R.id.ivIcon)).setImageResource(info.mIconResId);
			((TextView)v.findViewById(R.id.tvName)).setText(info.mName);
			v.setTag(index);
			v.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			mViewTab.addView(v, lp);
			mTabViews.add(v);
		}
		
		int index = current == null ? -1 : getTabIndex(current);
		mCurrentIndex = -1;
		showTab(index < 0 ? 0 : index);
		
		for(MainTabLoadFinishPlugin p : getPlugins(MainTabLoadFinishPlugin.class)){
			p.onMainTabLoadFinish(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof Integer && mTabViews.contains(v)){
			showTab((Integer)tag);
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Shows the tab's activity (started the first time it is shown).
	 */
	public void showTab(int index){
		if(index < 0 || index >= mTabInfos.size() || index == mCurrentIndex){
			return;
		}
		mCurrentIndex = index;
		MainTabInfo info = mTabInfos.get(index);
		Intent intent = new Intent(this, info.mActivityClass);
		View decor = mLocalActivityManager.startActivity(info.mActivityClass.getName(), intent).getDecorView();
		mViewContent.removeAllViews();
		if(decor.getParent() instanceof ViewGroup){
			((ViewGroup)decor.getParent()).removeView(decor);
		}
		mViewContent.addView(decor, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for(int i = 0;i < mTabViews.size();++i){
			mTabViews.get(i).setSelected(i == index);
		}
	}
	
	public int getCurrentTabIndex(){
		return mCurrentIndex;
	}
	
	public Activity getCurrentTabActivity(){
		return mCurrentIndex < 0 ? null : 
			mLocalActivityManager.getActivity(mTabInfos.get(mCurrentIndex).mActivityClass.getName());
	}
	
	/**
	 * The index of the tab that shows the activity class, -1 when there is none.
	 */
	public int getTabIndex(Class<?> activityClass){
		for(int i = 0;i < mTabInfos.size();++i){
			if(mTabInfos.get(i).mActivityClass.equals(activityClass)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Puts an unread number on the tab; null when there is no such tab.
	 */
	public UnreadNumberView addUnreadNumberView(int index){
		if(index < 0 || index >= mTabViews.size()){
			return null;
		}
		FrameLayout fl = (FrameLayout)mTabViews.get(index).findViewById(R.id.viewUnread);
		fl.removeAllViews();
		UnreadNumberView v = new UnreadNumberView(this);
		fl.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return v;
	}
	
	/**
	 * Adds the listener of an event code for as long as this screen lives.
	 */
	public void addAddManageEventCode(int eventCode,EventManager.OnEventListener listener){
		AndroidEventManager.getInstance().addEventListener(eventCode, listener);
		mManageEventCodes.add(eventCode);
		mManageEventListeners.add(listener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = mLocalActivityManager.saveInstanceState();
		if(state != null){
			outState.putBundle("tabs", state);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int i = 0;i < mManageEventCodes.size();++i){
			AndroidEventManager.getInstance().removeEventListener(mManageEventCodes.get(i), 
					mManageEventListeners.get(i));
		}
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
	
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
}

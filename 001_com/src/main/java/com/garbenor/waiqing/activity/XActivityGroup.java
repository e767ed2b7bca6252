/*
 * Base activity group that wraps itself in a screen built by XScreenFactory, sends view inflation
 * and resources through XUIProvider, and can host a right-side sliding menu through
 * SlidingActivityHelper. Network work is pushed as events to AndroidEventManager. onEventRunEnd
 * matches each finished event against the stored refresh or auth handle, dismisses the progress
 * dialog, and either hides the fail view or shows it with error text. An auth result's view type
 * gates the screen: zero finishes it, and any other value is stored and reported to
 * onGetAuthSuccess. The menu helper exists only after a subclass calls
 * createSlidingActivityHelper.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.StringIdException;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpException;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FindActivityParent;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class XActivityGroup extends ActivityGroup implements View.OnClickListener, EventManager.OnEventListener,FindActivityParent,PullToRefreshBase.OnRefreshListener<ListView>,FindActivityShower.FindIntentListener{

	/**
	 * In debug builds this prints the class name when the instance is finalized, so you can see
	 * group instances being collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(SystemUtils.isDebug()){
			System.out.println("finalize:"+getClass().getName());
		}
	}
	
	/**
	 * Assigned before super.onCreate so that onCreateView can already use it; views it returns
	 * take priority over default inflation.
	 */
	private LayoutInflater.Factory mLayoutInflateFactory;
	/**
	 * True between onResume and onPause; handleEventFail sets error text and shows toasts only
	 * while this is set.
	 */
	protected boolean mIsResume;
	/**
	 * When this is set and no sliding helper exists, back presses go to the current child activity
	 * instead of the group.
	 */
	protected boolean mDispatchBackPressed;
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mViewBack;
	/**
	 * Set by the add-button methods below; onClick compares the clicked view against it.
	 */
	protected View mViewTitleRight;
	protected SlidingActivityHelper mHelper;
	/**
	 * Screen wrapper created in onCreate; most UI methods below delegate to it, so they must not
	 * run before onCreate.
	 */
	protected ActivityScreen mScreen;
	private FindActivityShower mFindActivityShower;
	/**
	 * Finished events are matched against this handle with equals, so only the most recently
	 * pushed refresh event is routed to onRefreshEventEnd.
	 */
	private Event mRefreshEvent;
	
	private PullToRefreshBase<ListView> mRefreshView;
	
	public XActivityGroup(){    
		super();
	}
	
	/**
	 * Passes the single-activity-mode flag on to ActivityGroup's local activity manager.
	 */
	public XActivityGroup(boolean bSingleMode){
		super(bSingleMode);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		mLayoutInflateFactory = XUIProvider.getInstance().createLayoutInflateFactory(this);
        super.onCreate(savedInstanceState);
        
        ActivityLaunchManager.getInstance().onActivityCreate(this);
        
        // Subclasses fill the attributes in onInitAttribute before the screen is built from them,
        // so attributes changed later do not affect the wrap.
        BaseActivity.BaseAttribute ba = new BaseActivity.BaseAttribute();
        onInitAttribute(ba);
        mScreen = XScreenFactory.wrap(this, ba);
        mScreen.onCreate();
        
        mRelativeLayoutTitle = mScreen.getViewTitle();
        mTextViewTitle = mScreen.getTextViewTitle();
        mViewBack = mScreen.getButtonBack();
        // mHelper is non-null here only if createSlidingActivityHelper already ran; a blank view
        // then gives the menu a behind layer until a real one is set.
        if(mHelper != null){
			setBehindContentView(new View(this));
		}
        
      //对下拉刷新 做处理
			mRefreshView = (PullToRefreshBase<ListView>) findViewById(R.id.prlv);
			
			if(mRefreshView!=null){
				
				mRefreshView.setVisibility(View.GONE);
				
				mRefreshView.setOnRefreshListener(this);
		
				mRefreshView.setScrollingWhileRefreshingEnabled(true);
			}
			
    }
    
	/**
	 * Hook for subclasses to adjust the screen attributes; by default it leaves them unchanged.
	 */
	protected void onInitAttribute(BaseActivity.BaseAttribute ba){
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityLaunchManager.getInstance().onActivityDestory(this);
		
		mScreen.onDestory();
	}

	public View addTextButtonInTitleRight(int textId,final Activity child){
		return null;
	}
	
	public View getRefreshView() {
		return mRefreshView;
	}
	
	@Override
	public Resources getResources(){
		// Each call passes the system resources through XUIProvider, so resource lookups use
		// whatever the provider returns.
		return XUIProvider.getInstance().createResources(super.getResources());
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = null;
		// A view from the factory wins; null falls through to the default inflation.
		if(mLayoutInflateFactory != null){
			view = mLayoutInflateFactory.onCreateView(name, context, attrs);
			if(view != null){
				return view;
			}
		}
		return super.onCreateView(name, context, attrs);
	}
	
	public BaseScreen getBaseScreen(){
		return mScreen;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown during touch dispatch is swallowed, and the event is then reported
		// as unhandled.
		try{
		return super.dispatchTouchEvent(ev);
		}
		catch(Exception e){		
		}
		return false;
	}
	
	/**
	 * Shows the progress dialog, then pushes the event with this group as listener. Calling it
	 * again replaces the stored handle, so an older event's end is no longer recognised as a
	 * refresh.
	 */
	public void pushRefreshEvent(int eventCode,Object...params){
		showXProgressDialog();
		mRefreshEvent = AndroidEventManager.getInstance().pushEventEx(eventCode, XActivityGroup.this, params);
	}
	/**
	 * Empty by default; subclasses override it to react to the pull gesture.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> view) {
	}
	
	public void completeRefresh(){

		if(mRefreshView!=null)
		{
			// onRefreshComplete is posted to the view's message queue, so it runs on the UI thread
			// even when completeRefresh is called from another thread.
			mRefreshView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshView.onRefreshComplete();
				}
			});
		}
		
	}
	
	/**
	 * Registers the intent with the launch manager, starts the child under activityId in the local
	 * activity manager, and returns the child window's decor view for the caller to attach.
	 */
	public View startChildActivity(final String activityId,final Intent i){
		ActivityLaunchManager.getInstance().onStartActivity(i, XActivityGroup.this);
		
		return getLocalActivityManager().startActivity(activityId,i).getDecorView();
	}
	
	/**
	 * Shared end path for both refresh and auth events.
	 */
	public void onRefreshEventEnd(Event event) {
		dismissXProgressDialog();
		// On success the retry view, where there is one, and the fail view are hidden again.
		if(event.isSuccess()){
			if(mRefreshView!=null)
			{
				mRefreshView.setVisibility(View.GONE);
			}
			hideFailView();
		}else{
			handleEventFail(event);
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ActivityLaunchManager.getInstance().onStartActivity(intent, XActivityGroup.this);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Subclasses must call this to enable the menu. The menu sits on the right with a 7dp shadow
	 * and no fade, and 80dp of content stays visible when it is open. With TOUCHMODE_NONE, swiping
	 * the content does not open it, so it opens only through calls such as toggle or showMenu.
	 */
	protected void createSlidingActivityHelper(Bundle savedInstanceState) {
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(SystemUtils.dipToPixel(this, 7));
		sm.setShadowDrawable(R.drawable.gen_shadow);
		
		sm.setBehindOffset(SystemUtils.dipToPixel(this, 80));
		sm.setFadeDegree(0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setMode(SlidingMenu.RIGHT);
		
		mFindActivityShower = new FindActivityShower(this, mHelper);
		mFindActivityShower.setFindIntentListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if(mHelper != null){
			// Forwards the lifecycle call so the helper can finish setting up the menu.
			mHelper.onPostCreate(savedInstanceState);
		}
	}
	
	@Override
	public View findViewById(int id) {
		View v;
		// With a helper, ids not found in the activity window are looked up through the helper.
		// This also applies to the prlv lookup in onCreate.
		if(mHelper != null){
			v = super.findViewById(id);
			if (v != null)
				return v;
			return mHelper.findViewById(id);
		}else{
			return super.findViewById(id);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mHelper != null){
			mHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	public void setContentView(int id) {
		super.setContentView(id);
		if(mHelper != null){
			// After inflating by id, the whole content frame is registered as the view above the
			// menu.
			View content = getWindow().getDecorView().findViewById(android.R.id.content);
			mHelper.registerAboveContentView(content, content.getLayoutParams());
		}
	}

	@Override
	public void setContentView(View v) {
		if(mHelper != null){
			// Gives the view match-parent params and routes the call through the two-argument
			// overload, which registers the view with the helper.
			setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			super.setContentView(v);
		}
		
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		if(mHelper != null){
			mHelper.registerAboveContentView(v, params);
		}
	}

	public void setBehindContentView(int id) {
		// Inflated without a parent, so the root's own layout params are dropped and match-parent
		// is used instead.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params){
		// Without a helper, behind-view calls are ignored.
		if(mHelper != null){
			mHelper.setBehindContentView(v, params);
		}
	}
	
	public SlidingMenu getSlidingMenu() {
		// Returns null without a helper; finishFromChild and onBackPressed call it only after
		// checking mHelper.
		return mHelper != null ? mHelper.getSlidingMenu() : null;
	}

	/**
	 * Slide menu animation(Opens the menu if closed, and vice versa)
	 */
	public void toggle() {
		if(mHelper != null){
			mHelper.toggle();
		}
	}

	public void showContent() {
		if(mHelper != null){
			mHelper.showContent();
		}
	}

	public void showMenu() {
		if(mHelper != null){
			mHelper.showMenu();
		}
	}

	public void showSecondaryMenu() {
		if(mHelper != null){
			mHelper.showSecondaryMenu();
		}
	}

	public void setSlidingActionBarEnabled(boolean b) {
		if(mHelper != null){
			mHelper.setSlidingActionBarEnabled(b);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b;
		// The helper sees key-up first; if it consumes the key, the default handling is skipped.
		if(mHelper != null){
			b = mHelper.onKeyUp(keyCode, event);
			if (b) return b;
		}
		b = super.onKeyUp(keyCode, event);
		return b;
	}
	
	@Override
	public void finishFromChild(Activity child) {
		// With a menu, a finishing child closes an open menu. Otherwise the whole group finishes,
		// not just the child.
		if(mHelper != null){
			if(getSlidingMenu().isMenuShowing()){
				getSlidingMenu().showContent();
			}else{
				finish();
			}
		}else{
			super.finishFromChild(child);
		}
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		// An open menu closes first. In dispatch mode the current child handles back, and the
		// default applies when there is no child. Any exception finishes the group.
		try{
			if(mHelper != null){
				if(getSlidingMenu().isMenuShowing()){
					getSlidingMenu().showContent();
				}else{
					super.onBackPressed();
				}
			}else if(mDispatchBackPressed){
				Activity a = getCurrentActivity();
				if(a != null){
					a.onBackPressed();
				}else{
					super.onBackPressed();
				}
			}else{
				super.onBackPressed();
			}
		}catch(Exception e){
			// If there is something wrong with the activitygroup,finish it.(eg.have no stack)
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
	}

	@Override
	public void onClick(View v) {
		// Only the back view and the right title view are handled; other clicks are ignored.
		if(v == mViewBack){
			onBackPressed();
		}else if(v == mViewTitleRight){
			onTitleRightButtonClicked(v);
		}
	}
	
	public View getViewTitleRight(){
		return mViewTitleRight;
	}
	
	protected void onTitleRightButtonClicked(View v){
		
	}
	
	/**
	 * Only the first call adds a text button; later calls keep the existing one.
	 */
	protected void addTextButtonInTitleRight(int textId){
		if(mViewTitleRight == null){
			View v = mScreen.addTextButtonInTitleRight(textId);
			v.setOnClickListener(this);
			mViewTitleRight = v;
		}		
	}
	
	/**
	 * Unlike the text variant, each call adds a new button and repoints mViewTitleRight, so only
	 * the latest one triggers onTitleRightButtonClicked.
	 */
	protected View addImageButtonInTitleRight(int resId){
		View v = mScreen.addImageButtonInTitleRight(resId);
		v.setOnClickListener(this);
		mViewTitleRight = v;
		return v;
	}
	
	public void setIsXProgressFocusable(boolean bFocus){
		mScreen.setIsXProgressFocusable(bFocus);
	}
	
	protected void hideFailView(){
		mScreen.hideFailView();
	}
	
	/**
	 * The retry view and the fail view are shown every time, but text and toasts only while
	 * resumed. The text defaults to get_auth_fail. The disconnect id shows the network tip
	 * instead, other string ids replace the text and toast it, and an XHttpException uses its
	 * message for both. Other exception types keep the default text and show no toast.
	 */
	protected void handleEventFail(Event event){
		if(mRefreshView!=null)
			mRefreshView.setVisibility(View.VISIBLE);
		
		mScreen.showFailView();
		if(mIsResume){
			Exception e = event.getFailException();
			if(e != null){
				mScreen.setFailText(getString(R.string.get_auth_fail));
				
				if(e instanceof StringIdException){
					StringIdException se = (StringIdException)e;
					if(se.getStringId() == R.string.toast_disconnect){
						mScreen.showNetworkErrorTip();
					}else{
						mScreen.setFailText(getString(((StringIdException)e).getStringId()));
						ToastManager.getInstance(this).show(((StringIdException)e).getStringId());
					}
				}else if(e instanceof XHttpException){
					XHttpException xe = (XHttpException)e;
					ToastManager.getInstance(this).show(xe.getMessage());
					mScreen.setFailText(xe.getMessage());
					
				}
				
				
				
			}
		}
	}
	
	protected void showXProgressDialog(){
		showXProgressDialog(null);
	}
	
	protected void showXProgressDialog(String text){
		mScreen.showXProgressDialog(text);
	}
	
	public void setXProgressText(String text){
		mScreen.setXProgressText(text);
	}
	
	protected void dismissXProgressDialog(){
		mScreen.dismissXProgressDialog();
	}
	
	protected FrameLayout addCoverView(){
		return mScreen.addCoverView();
	}

	/**
	 * Does nothing unless createSlidingActivityHelper ran, because that is the only place the
	 * shower is created.
	 */
	public void showFindActivity(Class<?> cls){
		showFindActivity(cls, null);
	}
	
	@Override
	public void showFindActivity(Class<?> cls, Bundle b) {
		if(mFindActivityShower!=null)
			mFindActivityShower.showFindActivity(cls, b);
	}

	@Override
	public void findFinish() {
		if(mFindActivityShower!=null)
			mFindActivityShower.findFinish();
	}
	
	/**
	 * Hook for subclasses to adjust the intent before the find activity is shown.
	 */
	@Override
	public void onInitFindActivityIntent(Intent i) {
		
	}
	
	private Event mGetAuthEvent;
	
	/**
	 * Sends the function id as the event parameter; the result is handled in onEventRunEnd.
	 */
	protected void requestGetAuth(){
		showXProgressDialog();
		mGetAuthEvent = AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_GetAuth, this, getFunctionId());
	}
	
	protected void onGetAuthSuccess(int view_type){
		
	}
	
	/**
	 * A view type of 0 shows the no-permission toast through the application context, finishes the
	 * activity and returns false.
	 */
	public boolean checkViewType(int viewType){
		if(viewType == 0){
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_no_look_auth);
			
			finish();
			
			return false;
		}
		else
			return true;
	}
	
	protected String getFunctionId(){
		return WUtils.getFunId(this);
	}
	
	private int mViewType;
	
	public int getViewType() {
		return mViewType;
	}
	
	/**
	 * Also records the value with ActivityValueTransfer under the key view_type.
	 */
	public void setViewType(int mViewType) {
		this.mViewType = mViewType;
		ActivityValueTransfer.addContinueTransValue(this, "view_type", this.mViewType);
	}
	
	/**
	 * Only a nonzero value is stored and reported, for example 2 leads to setViewType(2) and then
	 * onGetAuthSuccess(2).
	 */
	public void handleViewType(int view_type){
		if(checkViewType(view_type)){
			setViewType(view_type);
			onGetAuthSuccess(view_type);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
			if(event.equals(mRefreshEvent)){
				onRefreshEventEnd(event);
			}
			else if(event.equals(mGetAuthEvent)) {
				onRefreshEventEnd(event);
				if(event.isSuccess()) {
					Auth a = event.findReturnParam(Auth.class);
					handleViewType(a.getViewType());
				}
			}
	}
	

}

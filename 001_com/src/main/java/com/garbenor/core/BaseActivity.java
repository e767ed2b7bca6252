/*
 * Gives every activity a screen built from attributes that the subclass and its plugins fill in
 * during onCreate, and passes lifecycle, touch, back-key and result callbacks to its registered
 * plugins in list order. Events pushed here can show a progress dialog, pass through the
 * parameter-intercepting plugins and are recorded until their end notice comes back on the main
 * thread. That notice dismisses the dialog, reports failures, runs the per-code handlers and end
 * plugins, and can finish the activity with a toast. Pictures flow from the camera or chooser
 * through onActivityResult, an optional system crop, and on to onPictureChoosed and its plugins.
 * The pending camera state is saved and restored across recreation.
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.library.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

/**
 * Base of the app's activities: the title bar and progress/fail views (through its screen), the
 * plugins, events pushed with progress and reported back on the main thread, toasts, dialogs and
 * the picture and input helpers.
 */
public class BaseActivity extends Activity implements View.OnClickListener, EventManager.OnEventListener {
	
	/**
	 * Request codes that onActivityResult routes itself; they sit below 20000, where
	 * generateRequestCode starts counting, so generated codes do not collide with them.
	 */
	public static final int RequestCode_LaunchCamera		= 14001;
	public static final int RequestCode_LaunchChoosePicture	= 14003;
	public static final int RequestCode_CropPicture			= 14004;
	
	/**
	 * What the activity asks of its screen, filled in onInitAttribute before the screen is built.
	 */
	public static class BaseAttribute{
		public int		mActivityLayoutId;
		public int		mTitleTextStringId;
		public String	mTitleText;
		public boolean	mAddBackButton;
		/**
		 * Defaults ask for a title bar and a content view; subclasses and InitAttributePlugins
		 * change them before onCreateScreen reads the attribute.
		 */
		public boolean	mHasTitle = true;
		public boolean	mSetContentView = true;
	}
	
	/**
	 * Told when an event of the code it was registered for ends.
	 */
	public interface ActivityEventHandler{
		public void onHandleEventEnd(Event event,BaseActivity activity);
	}
	
	/**
	 * Called for every event the activity hears of, after the handlers registered for that event's
	 * code.
	 */
	public interface OnActivityEventEndPlugin extends ActivityBasePlugin{
		public void onActivityEventEnd(Event event);
	}
	
	/**
	 * Each intercepting plugin gets the previous one's output in list order, and the last result
	 * is what the event is pushed with.
	 */
	public interface OnEventParamInterceptActivityPlugin extends ActivityBasePlugin{
		public Object[] onInterceptEventParam(Object[] params);
	}
	
	/**
	 * The first plugin that returns true stops the default toast and the plugins after it.
	 */
	public interface OnHandleXExceptionPlugin extends ActivityBasePlugin{
		/**
		 * @return true when the exception was handled
		 */
		public boolean onHandleXException(Event event,XException e);
	}
	
	/**
	 * Every such plugin is called on a title-right click; none can stop the others.
	 */
	public interface TitleRightButtonClickActivityPlugin extends ActivityBasePlugin{
		public void onHandleTitleRightButtonClick(View v);
	}
	
	/**
	 * Called after the activity's own onInitAttribute, so a plugin can override what the subclass
	 * set.
	 */
	public interface InitAttributePlugin extends ActivityBasePlugin{
		public void onInitAttribute(BaseAttribute ba);
	}
	
	public interface ChoosePictureEndPlugin extends ActivityBasePlugin{
		public void onPictureChoosed(String filePath,String displayName);
	}
	
	/**
	 * One manager shared by all activities; listeners added to it must be removed in onDestroy,
	 * which happens for the managed codes.
	 */
	protected AndroidEventManager	mEventManager = AndroidEventManager.getInstance();
	protected ToastManager			mToastManager;
	
	protected BaseAttribute			mBaseAttribute;
	protected android.widget.RelativeLayout mRelativeLayoutTitle;
	
	/** the activity finishes when the login screen opens (EventCode.LoginActivityLaunched) */
	protected boolean				mDestroyWhenLoginActivityLaunch = true;
	/** a touch outside the focused edit text hides the input method, whichever edit text it is */
	protected boolean				mIsEditTextClickOutSideHideWhenClick;
	/** a touch that hides the input method goes no further */
	protected boolean				mIsEditTextClickOutSideSwallowTouch = true;
	
	/**
	 * Built in onCreate from mBaseAttribute; most screen and dialog helpers delegate to it, so
	 * they must not be called before onCreate has reached it.
	 */
	protected ActivityScreen		mBaseScreen;
	/**
	 * Read before showing failure toasts, so a paused activity shows none.
	 */
	protected boolean				mIsResume;
	protected boolean				mIsDestroy;
	protected TextView				mTextViewTitle;
	protected View					mButtonBack;
	protected View					mViewTitleRight;
	
	/**
	 * Asked first in onCreateView; created before super.onCreate so it is in place for any view
	 * inflated from then on.
	 */
	private LayoutInflater.Factory	mLayoutInflateFactory;
	
	/**
	 * List order is call order for every plugin loop; registerPluginAtHead puts a plugin in front.
	 */
	private final List<ActivityBasePlugin> mPlugins = new ArrayList<ActivityBasePlugin>();
	
	/** events pushed by this activity that have not ended yet; a progress dialog shows for some */
	private final Map<Event, Boolean> mMapPushEventToProgress = new HashMap<Event, Boolean>();
	/**
	 * Toast string id for events pushed by pushEventSuccessFinish; it is guarded by the
	 * mMapPushEventToProgress lock, like the progress map.
	 */
	private final Map<Event, Integer> mMapEventToSuccessToast = new HashMap<Event, Integer>();
	/**
	 * Remembers which events have already been handled so a second notice is dropped; weak keys
	 * let ended events be collected.
	 */
	private final Map<Event, Boolean> mHandledEvents = new java.util.WeakHashMap<Event, Boolean>();
	/**
	 * Codes listened to at manager level; onDestroy removes exactly these listeners.
	 */
	private final List<String> mManagedEventCodes = new ArrayList<String>();
	private final Map<String, List<ActivityEventHandler>> mMapCodeToHandlers = new HashMap<String, List<ActivityEventHandler>>();
	
	/**
	 * Backs post, postDelayed and removeCallbacks; onDestroy drops everything still queued on it.
	 */
	private final android.os.Handler mHandler = new android.os.Handler(android.os.Looper.getMainLooper());
	private int mLastRequestCode = 20000;
	private boolean mUseDefaultAnimation = true;
	
	private final List<View> mHideIMMEditTexts = new ArrayList<View>();
	
	/**
	 * The camera output file, or after a crop is launched the crop output file; saved in
	 * onSaveInstanceState so a recreated activity still finds it.
	 */
	private String mCameraPhotoPath;
	/**
	 * A pending crop request that onPictureGot consumes once.
	 */
	private boolean mCameraCrop;
	private Object mTag;
	
	/** the crop asked for by choosePhoto; a square crop when mIsCropPhotoSquare */
	protected boolean mIsChoosePhotoCrop;
	protected boolean mIsCropPhotoSquare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLayoutInflateFactory = XUIProvider.getInstance().createLayoutInflateFactory(this);
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera or crop screen is in front, so the
		// pending path and crop flag come back from the bundle.
		if(savedInstanceState != null){
			mCameraPhotoPath = savedInstanceState.getString("camera_photo_path");
			mCameraCrop = savedInstanceState.getBoolean("camera_crop");
		}
		ActivityLaunchManager.getInstance().onActivityCreate(this);
		
		// Intent plugins are registered before the attributes are filled, so an
		// InitAttributePlugin among them takes part.
		registerInputPlugins();
		
		mToastManager = ToastManager.getInstance(this);
		// Read here, before onInitAttribute, so a subclass that opts out has to clear the flag in
		// a field initializer or constructor.
		if(mDestroyWhenLoginActivityLaunch){
			addAndManageEventListener(EventCode.LoginActivityLaunched);
		}
		
		BaseAttribute ba = new BaseAttribute();
		mBaseAttribute = ba;
		onInitAttribute(ba);
		for(InitAttributePlugin p : getPlugins(InitAttributePlugin.class)){
			p.onInitAttribute(ba);
		}
		// The screen is built only after both the subclass and the plugins have filled the
		// attribute.
		mBaseScreen = onCreateScreen(ba);
		mBaseScreen.onCreate();
		// setUseDefaultAnimation must have been called before this point, for example in
		// onInitAttribute, to take effect on opening.
		if(!mUseDefaultAnimation){
			overridePendingTransition(0, 0);
		}
		mTextViewTitle = mBaseScreen.getTextViewTitle();
		mRelativeLayoutTitle = mBaseScreen.getViewTitle();
		mButtonBack = mBaseScreen.getButtonBack();
		// Views from the screen can be null, for example when no title is wanted, hence the check.
		if(mButtonBack != null){
			mButtonBack.setOnClickListener(mTitleButtonListener);
		}
		
		for(ActivityCreateListener l : XApplication.getManagers(ActivityCreateListener.class)){
			l.onActivityCreate(this);
		}
	}
	
	protected void onInitAttribute(BaseAttribute ba){
	}
	
	/**
	 * Registers a plugin of each class the intent names (SystemUtils.addPluginClassName) that is
	 * not registered yet.
	 */
	private void registerInputPlugins(){
		for(String name : SystemUtils.getInputPluginClassNames(this)){
			try{
				Class<?> c = Class.forName(name);
				boolean has = false;
				for(ActivityBasePlugin p : mPlugins){
					// Only an exact class match counts as already registered; an instance of a
					// subclass does not.
					if(p.getClass() == c){
						has = true;
					}
				}
				if(!has){
					// Needs a no-argument constructor; setAccessible lets a non-public one be
					// used.
					java.lang.reflect.Constructor<?> con = c.getDeclaredConstructor();
					con.setAccessible(true);
					registerPlugin((ActivityBasePlugin)con.newInstance());
				}
			}catch(Exception e){
				// A class that cannot be loaded, built or cast is skipped, and the remaining names
				// are still tried.
				e.printStackTrace();
			}
		}
	}
	
	protected ActivityScreen onCreateScreen(BaseAttribute ba){
		return XScreenFactory.wrap(this, ba);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		for(ActivityPlugin<?> p : getActivityPlugins()){
			p.onPostCreate(savedInstanceState);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
		for(ActivityPlugin<?> p : getActivityPlugins()){
			p.onResume();
		}
		for(ActivityResumeListener l : XApplication.getManagers(ActivityResumeListener.class)){
			l.onActivityResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
		for(ActivityPlugin<?> p : getActivityPlugins()){
			p.onPause();
		}
		for(ActivityPauseListener l : XApplication.getManagers(ActivityPauseListener.class)){
			l.onActivityPause(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroy = true;
		// Runnables still queued through post or postDelayed would otherwise run on a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		for(String code : mManagedEventCodes){
			mEventManager.removeEventListener(code, this);
		}
		mManagedEventCodes.clear();
		List<Event> events;
		// The pending events are copied and the map cleared under the lock, and the listeners are
		// removed outside it; those events still run but no longer call back here.
		synchronized (mMapPushEventToProgress) {
			events = new ArrayList<Event>(mMapPushEventToProgress.keySet());
			mMapPushEventToProgress.clear();
		}
		for(Event e : events){
			e.removeEventListener(this);
		}
		for(ActivityPlugin<?> p : getActivityPlugins()){
			p.onDestroy();
		}
		// Null when the activity is destroyed before the screen was built.
		if(mBaseScreen != null){
			mBaseScreen.onDestory();
		}
		ActivityLaunchManager.getInstance().onActivityDestory(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the keys read back in onCreate.
		outState.putString("camera_photo_path", mCameraPhotoPath);
		outState.putBoolean("camera_crop", mCameraCrop);
		for(ActivityPlugin<?> p : getActivityPlugins()){
			p.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public Resources getResources() {
		return XUIProvider.getInstance().createResources(super.getResources());
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// The factory's view wins; a null from it falls back to the default inflation.
		if(mLayoutInflateFactory != null){
			View v = mLayoutInflateFactory.onCreateView(name, context, attrs);
			if(v != null){
				return v;
			}
		}
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Input-method hiding runs before the plugins, and a swallowed touch reaches neither the
		// plugins nor the views.
		if(hideIMMForTouchOutside(ev)){
			return true;
		}
		for(ActivityPlugin<?> p : getActivityPlugins()){
			if(p.dispatchTouchEvent(ev)){
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The plugins get the back key first, then onXBackPressed.
	 */
	@Override
	public void onBackPressed() {
		for(ActivityPlugin<?> p : getActivityPlugins()){
			if(p.onBackPressed()){
				return;
			}
		}
		onXBackPressed();
	}
	
	/**
	 * The back key that no plugin took; finishes the activity.
	 */
	public void onXBackPressed(){
		super.onBackPressed();
	}
	
	public void setTag(Object tag){
		mTag = tag;
	}
	
	public Object getTag(){
		return mTag;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// The launch manager hears of each launch that goes through this overload before it
		// starts.
		ActivityLaunchManager.getInstance().onStartActivity(intent, this);
		super.startActivityForResult(intent, requestCode, options);
	}
	
	// ----- screen -----
	
	public BaseScreen getBaseScreen(){
		return mBaseScreen;
	}
	
	public android.widget.RelativeLayout getViewTitle(){
		return mBaseScreen.getViewTitle();
	}
	
	public View getButtonBack(){
		return mButtonBack;
	}
	
	/**
	 * The context to build dialogs with: the parent activity of an activity in a group.
	 */
	public Context getDialogContext(){
		return getParent() != null ? getParent() : this;
	}
	
	public TextView getTextViewTitle(){
		return mTextViewTitle;
	}
	
	public View getViewTitleRight(){
		return mViewTitleRight;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// No title view when the screen has no title bar.
		if(mTextViewTitle != null){
			mTextViewTitle.setText(title);
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}
	
	@Override
	public void onClick(View v) {
		// Subclasses that override onClick and call super still get the back and title-right
		// handling.
		mTitleButtonListener.onClick(v);
	}
	
	/** The title buttons' own listener: activities override onClick without calling super. */
	private final View.OnClickListener mTitleButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mButtonBack){
				onBackPressed();
			}else if(v != null && v == mViewTitleRight){
				onTitleRightButtonClicked(v);
			}
		}
	};
	
	protected void onTitleRightButtonClicked(View v){
		for(TitleRightButtonClickActivityPlugin p : getPlugins(TitleRightButtonClickActivityPlugin.class)){
			p.onHandleTitleRightButtonClick(v);
		}
	}
	
	public View addTextButtonInTitleRight(int textId){
		View v = mBaseScreen.addTextButtonInTitleRight(textId);
		v.setOnClickListener(mTitleButtonListener);
		// Each call replaces mViewTitleRight, so a right view added earlier keeps the listener but
		// its clicks no longer reach onTitleRightButtonClicked.
		mViewTitleRight = v;
		return v;
	}
	
	public View addImageButtonInTitleRight(int resId){
		View v = mBaseScreen.addImageButtonInTitleRight(resId);
		v.setOnClickListener(mTitleButtonListener);
		mViewTitleRight = v;
		return v;
	}
	
	public void showXProgressDialog(){
		mBaseScreen.showXProgressDialog(null);
	}
	
	public void showXProgressDialog(String text){
		mBaseScreen.showXProgressDialog(text);
	}
	
	/**
	 * An empty layer over the content for the caller to fill.
	 */
	public android.widget.FrameLayout addCoverView(){
		return mBaseScreen.addCoverView();
	}
	
	public boolean isXProgressDialogShowing(){
		return mBaseScreen.isXProgressDialogShowing();
	}
	
	public void setIsXProgressFocusable(boolean bFocus){
		mBaseScreen.setIsXProgressFocusable(bFocus);
	}
	
	public void dismissXProgressDialog(){
		mBaseScreen.dismissXProgressDialog();
	}
	
	public void setXProgressText(String text){
		mBaseScreen.setXProgressText(text);
	}
	
	// ----- main thread -----
	
	public void post(Runnable run){
		// Runnables run on the main looper and are dropped when the activity is destroyed.
		mHandler.post(run);
	}
	
	public void postDelayed(Runnable run,long delayMillis){
		mHandler.postDelayed(run, delayMillis);
	}
	
	public void removeCallbacks(Runnable run){
		mHandler.removeCallbacks(run);
	}
	
	/**
	 * A request code no other call on this activity has given.
	 */
	public int generateRequestCode(){
		// Pre-increment: the first call gives 20001, the next 20002, and so on per activity
		// instance.
		return ++mLastRequestCode;
	}
	
	/**
	 * False: the activity opens and closes without the window animations.
	 */
	public void setUseDefaultAnimation(boolean use){
		mUseDefaultAnimation = use;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the zero transition replaces the closing animation.
		if(!mUseDefaultAnimation){
			overridePendingTransition(0, 0);
		}
	}
	
	// ----- plugins -----
	
	/**
	 * Registers the plugin ahead of those registered before, so it is asked first.
	 */
	@SuppressWarnings("unchecked")
	public void registerPluginAtHead(ActivityBasePlugin plugin){
		// Null and already registered plugins (by equals) are ignored; an ActivityPlugin is bound
		// to this activity on registration.
		if(plugin == null || mPlugins.contains(plugin)){
			return;
		}
		mPlugins.add(0, plugin);
		if(plugin instanceof ActivityPlugin){
			((ActivityPlugin<BaseActivity>)plugin).setActivity(this);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void registerPlugin(ActivityBasePlugin plugin){
		if(plugin == null || mPlugins.contains(plugin)){
			return;
		}
		mPlugins.add(plugin);
		if(plugin instanceof ActivityPlugin){
			((ActivityPlugin<BaseActivity>)plugin).setActivity(this);
		}
	}
	
	public void removePlugin(ActivityBasePlugin plugin){
		mPlugins.remove(plugin);
	}
	
	/**
	 * The registered plugins that are instances of c, in the order they were registered.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getPlugins(Class<T> c){
		List<T> ret = new ArrayList<T>();
		// Iterates a copy, so a plugin may register or remove plugins while it is being called.
		for(ActivityBasePlugin p : new ArrayList<ActivityBasePlugin>(mPlugins)){
			if(c.isInstance(p)){
				ret.add((T)p);
			}
		}
		return ret;
	}
	
	private Collection<ActivityPlugin<?>> getActivityPlugins(){
		List<ActivityPlugin<?>> ret = new ArrayList<ActivityPlugin<?>>();
		for(ActivityBasePlugin p : new ArrayList<ActivityBasePlugin>(mPlugins)){
			if(p instanceof ActivityPlugin){
				ret.add((ActivityPlugin<?>)p);
			}
		}
		return ret;
	}
	
	// ----- events -----
	
	private Object[] interceptParams(Object[] params){
		for(OnEventParamInterceptActivityPlugin p : getPlugins(OnEventParamInterceptActivityPlugin.class)){
			params = p.onInterceptEventParam(params);
		}
		return params;
	}
	
	private Event pushEventInternal(String code,boolean bShowProgress,Object... params){
		// The dialog goes up before the push, and the entry recorded below lets the end notice
		// dismiss it.
		if(bShowProgress){
			showXProgressDialog();
		}
		Event e = mEventManager.pushEventEx(code, null, interceptParams(params));
		synchronized (mMapPushEventToProgress) {
			mMapPushEventToProgress.put(e, bShowProgress);
		}
		// A code managed at manager level already reaches onEventRunEnd, so the per-event listener
		// is added only for other codes.
		if(!mManagedEventCodes.contains(code)){
			e.addEventListener(this);
		}
		return e;
	}
	
	/**
	 * Runs the event with a progress dialog; the activity hears of its end.
	 */
	public Event pushEvent(int eventCode,Object... params){
		return pushEventInternal(String.valueOf(eventCode), true, params);
	}
	
	public Event pushEvent(String eventCode,Object... params){
		return pushEventInternal(eventCode, true, params);
	}
	
	public Event pushEventNoProgress(int eventCode,Object... params){
		return pushEventInternal(String.valueOf(eventCode), false, params);
	}
	
	public Event pushEventNoProgress(String eventCode,Object... params){
		return pushEventInternal(eventCode, false, params);
	}
	
	/**
	 * Runs the event with a progress dialog; on success shows the toast and finishes.
	 */
	public Event pushEventSuccessFinish(int eventCode,int toastStringId,Object... params){
		return pushEventSuccessFinish(String.valueOf(eventCode), toastStringId, params);
	}
	
	public Event pushEventSuccessFinish(String eventCode,int toastStringId,Object... params){
		Event e = pushEventInternal(eventCode, true, params);
		// The same lock guards both maps, so onEventRunEnd reads the progress and toast entries
		// together.
		synchronized (mMapPushEventToProgress) {
			mMapEventToSuccessToast.put(e, toastStringId);
		}
		return e;
	}
	
	/**
	 * The activity hears of every event of the code until it is destroyed.
	 */
	public void addAndManageEventListener(int eventCode){
		addAndManageEventListener(String.valueOf(eventCode));
	}
	
	public void addAndManageEventListener(String eventCode){
		if(!mManagedEventCodes.contains(eventCode)){
			mManagedEventCodes.add(eventCode);
			mEventManager.addEventListener(eventCode, this);
			// Pending pushed events of this code drop their per-event listener, because the
			// manager-level one now covers them; they stay in the map, so progress and failure
			// handling still run.
			synchronized (mMapPushEventToProgress) {
				for(Event e : mMapPushEventToProgress.keySet()){
					if(e.isEventCode(eventCode)){
						e.removeEventListener(this);
					}
				}
			}
		}
	}
	
		/**
	 * Listens to every event of the code (as addAndManageEventListener) and hands each to the
	 * handler.
	 */
	public void registerActivityEventHandlerEx(int eventCode,ActivityEventHandler handler){
		registerActivityEventHandlerEx(String.valueOf(eventCode), handler);
	}
	
	public void registerActivityEventHandlerEx(String eventCode,ActivityEventHandler handler){
		addAndManageEventListener(eventCode);
		registerActivityEventHandler(eventCode, handler);
	}
	
	public void registerActivityEventHandler(int eventCode,ActivityEventHandler handler){
		registerActivityEventHandler(String.valueOf(eventCode), handler);
	}
	
	/**
	 * The handlers run only when the activity hears the event, either because it pushed it or
	 * because the code is managed; a handler added twice runs twice.
	 */
	public void registerActivityEventHandler(String eventCode,ActivityEventHandler handler){
		List<ActivityEventHandler> handlers = mMapCodeToHandlers.get(eventCode);
		if(handlers == null){
			handlers = new ArrayList<ActivityEventHandler>();
			mMapCodeToHandlers.put(eventCode, handlers);
		}
		handlers.add(handler);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// An event this activity pushed, of a code it also listens to, is told twice.
		if(mHandledEvents.put(event, Boolean.TRUE) != null){
			return;
		}
		// Finishing does not stop the rest of the handling below.
		if(mDestroyWhenLoginActivityLaunch && event.isEventCode(EventCode.LoginActivityLaunched)){
			finish();
		}
		boolean bPushed;
		Boolean bProgress;
		Integer successToast;
		synchronized (mMapPushEventToProgress) {
			// Read and removed under the lock, so the progress and toast entries of each pushed
			// event are taken once.
			bPushed = mMapPushEventToProgress.containsKey(event);
			bProgress = mMapPushEventToProgress.remove(event);
			successToast = mMapEventToSuccessToast.remove(event);
		}
		if(bProgress != null && bProgress.booleanValue()){
			dismissXProgressDialog();
		}
		// Only events this activity pushed report failures here; a cancelled event is not treated
		// as a failure.
		if(bPushed && !event.isSuccess() && !event.isCancel()){
			onHandleEventFail(event);
		}
		List<ActivityEventHandler> handlers = mMapCodeToHandlers.get(event.getStringCode());
		if(handlers != null){
			// Iterates a copy of the handler list, so a handler may register more handlers for the
			// code.
			for(ActivityEventHandler h : new ArrayList<ActivityEventHandler>(handlers)){
				h.onHandleEventEnd(event, this);
			}
		}
		for(OnActivityEventEndPlugin p : getPlugins(OnActivityEventEndPlugin.class)){
			p.onActivityEventEnd(event);
		}
		// A toast id of 0 skips the toast but still sets RESULT_OK and finishes; for example,
		// pushEventSuccessFinish(code, 0) closes silently on success.
		if(successToast != null && event.isSuccess()){
			if(successToast.intValue() != 0){
				mToastManager.show(successToast.intValue());
			}
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * A failed event that this activity pushed: plugins get the first say, then an XHttpException
	 * or another XException is shown as a toast.
	 */
	protected void onHandleEventFail(Event event){
		// Any failure that is not an XException, including none recorded, shows the disconnect
		// toast, and only while resumed.
		Exception e = event.getFailException();
		if(e instanceof XException){
			XException xe = (XException)e;
			for(OnHandleXExceptionPlugin p : getPlugins(OnHandleXExceptionPlugin.class)){
				if(p.onHandleXException(event, xe)){
					return;
				}
			}
			if(xe instanceof XHttpException){
				onHandleXHttpException(event, (XHttpException)xe);
			}else{
				onHandleXException(event, xe);
			}
		}else if(mIsResume){
			mToastManager.show(R.string.toast_disconnect);
		}
	}
	
	protected void onHandleXHttpException(Event event,XHttpException e){
		// An empty message, or a paused activity, shows nothing.
		if(mIsResume && !TextUtils.isEmpty(e.getMessage())){
			mToastManager.show(e.getMessage());
		}
	}
	
	protected void onHandleXException(Event event,XException e){
		if(mIsResume && !TextUtils.isEmpty(e.getMessage())){
			mToastManager.show(e.getMessage());
		}
	}
	
	/**
	 * True for the failure that means the server could not be reached.
	 */
	public boolean isDisconnectException(XException e){
		// Matches by string id, so only a StringIdException carrying the disconnect text counts.
		return e instanceof StringIdException && ((StringIdException)e).getStringId() == R.string.toast_disconnect;
	}
	
	// ----- dialogs -----
	
	public Dialog showYesNoDialog(int messageId,DialogInterface.OnClickListener listener){
		return mBaseScreen.showYesNoDialog(messageId, listener);
	}
	
	public Dialog showYesNoDialog(int yesId,int noId,int messageId,DialogInterface.OnClickListener listener){
		return mBaseScreen.showYesNoDialog(yesId, noId, messageId, listener);
	}
	
	public Dialog showYesNoDialog(int yesId,int noId,String message,DialogInterface.OnClickListener listener){
		// An id of 0 passes null for that button and 0 as the title id.
		return mBaseScreen.showYesNoDialog(yesId == 0 ? null : getString(yesId), noId == 0 ? null : getString(noId), 
				message, 0, null, listener);
	}
	
	public Dialog showYesNoDialog(int yesId,int noId,int messageId,int titleId,DialogInterface.OnClickListener listener){
		return mBaseScreen.showYesNoDialog(yesId == 0 ? null : getString(yesId), noId == 0 ? null : getString(noId), 
				getString(messageId), titleId, null, listener);
	}
	
	public Dialog showYesNoDialog(String yes,String no,String message,int titleId,String title,
			DialogInterface.OnClickListener listener){
		return mBaseScreen.showYesNoDialog(yes, no, message, titleId, title, listener);
	}
	
	// ----- pictures -----
	
	private File newCameraFile(){
		File dir = new File(FilePaths.getCameraSaveFolderPath());
		// The result of mkdirs is not checked; an existing folder is fine.
		dir.mkdirs();
		// File names are the current time in milliseconds with a .jpg suffix.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
	
	/**
	 * Opens the camera; the photo (cropped first when asked) comes back through onPictureChoosed.
	 */
	public void launchCameraPhoto(boolean bCrop){
		// The path is stored before launch so onActivityResult and a saved state can find the
		// photo.
		mCameraPhotoPath = newCameraFile().getAbsolutePath();
		mCameraCrop = bCrop;
		XUIProvider.getInstance().launchCameraPhoto(this, mCameraPhotoPath, RequestCode_LaunchCamera);
	}
	
	/**
	 * Opens the system picture chooser; the picture (cropped first when asked) comes back through
	 * onPictureChoosed.
	 */
	public void launchPictureChoose(){
		launchPictureChoose(false);
	}
	
	public void launchPictureChoose(boolean bCrop){
		// The chosen picture's path comes from the result's URI, so only the crop flag is stored.
		mCameraCrop = bCrop;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, RequestCode_LaunchChoosePicture);
	}
	
	/**
	 * Hands the picture to the system's crop screen when asked and one is there, else on to
	 * onPictureChoosed.
	 */
	private void onPictureGot(String path){
		if(mCameraCrop){
			// Cleared first so the crop's own result is not cropped again.
			mCameraCrop = false;
			Intent i = new Intent("com.android.camera.action.CROP");
			i.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			i.putExtra("crop", "true");
			onSetCropExtra(i);
			// The crop writes to a fresh file, and mCameraPhotoPath now points at it for the
			// RequestCode_CropPicture branch.
			mCameraPhotoPath = newCameraFile().getAbsolutePath();
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPhotoPath)));
			// With no activity to handle the crop intent, the uncropped picture is delivered
			// directly below.
			if(i.resolveActivity(getPackageManager()) != null){
				startActivityForResult(i, RequestCode_CropPicture);
				return;
			}
		}
		onPictureChoosed(path, FileHelper.getFileName(path));
	}
	
	/**
	 * Sets the crop screen's extras: a square when mIsCropPhotoSquare.
	 */
	protected void onSetCropExtra(Intent i){
		if(mIsCropPhotoSquare){
			i.putExtra("aspectX", 1);
			i.putExtra("aspectY", 1);
		}
	}
	
	/**
	 * Asks whether to take a photo or choose one from the albums.
	 */
	public void choosePhoto(){
		choosePhoto(false, null);
	}
	
	public void choosePhoto(final boolean bCrop,String title){
		// Kept in a field because the dialog's click listener reads it when the user picks.
		mIsChoosePhotoCrop = bCrop;
		new android.app.AlertDialog.Builder(getDialogContext())
			.setTitle(title)
			.setItems(new CharSequence[]{getString(R.string.photograph), getString(R.string.choose_from_albums)}, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 is the photograph entry; any other item opens the album chooser.
					if(which == 0){
						launchCameraPhoto(mIsChoosePhotoCrop);
					}else{
						launchPictureChoose(mIsChoosePhotoCrop);
					}
				}
			})
			.show();
	}
	
	// ----- date and time -----
	
	/**
	 * A date picker on the time, bounded by max and min (milliseconds; 0 for none); the chosen
	 * day comes to onDateChooseResult.
	 */
	public void showDatePicker(long time,long max,long min){
		new DatePickerDialogLauncher()
			.setTime(time)
			.setMaxTime(max)
			.setMinTime(min)
			.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
				@Override
				public void onDateChoosed(Calendar cal) {
					onDateChooseResult(cal);
				}
			})
			.onLaunch(this);
	}
	
	protected void onDateChooseResult(Calendar cal){
	}
	
	/**
	 * A time picker; the chosen time comes to onTimeChooseResult.
	 */
	public TimePickerDialog showTimePicker(int hour,int minute,boolean is24Hour){
		TimePickerDialog d = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				onTimeChooseResult(hourOfDay, minute);
			}
		}, hour, minute, is24Hour);
		// Returned so the caller can dismiss the dialog or change it.
		d.show();
		return d;
	}
	
	protected void onTimeChooseResult(int hour,int minute){
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled here; plugins below get every result.
		if(resultCode == RESULT_OK){
			if(requestCode == RequestCode_LaunchCamera){
				// The picture is delivered only when the output file exists.
				if(mCameraPhotoPath != null && new File(mCameraPhotoPath).exists()){
					onPictureGot(mCameraPhotoPath);
				}
			}else if(requestCode == RequestCode_CropPicture){
				if(mCameraPhotoPath != null && new File(mCameraPhotoPath).exists()){
					onPictureChoosed(mCameraPhotoPath, FileHelper.getFileName(mCameraPhotoPath));
				}
			}else if(requestCode == RequestCode_LaunchChoosePicture && data != null && data.getData() != null){
				String path = getPathFromUri(data.getData());
				if(path != null){
					onPictureGot(path);
				}
			}
		}
		for(ActivityPlugin<?> p : getActivityPlugins()){
			p.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private String getPathFromUri(Uri uri){
		// A file URI already carries the path.
		if("file".equals(uri.getScheme())){
			return uri.getPath();
		}
		Cursor c = null;
		try{
			// Other URIs are resolved through the media DATA column; null is returned when there
			// is no row or the query throws.
			c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if(c != null && c.moveToFirst()){
				return c.getString(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor is closed on every path, including a return from inside the try.
			if(c != null){
				c.close();
			}
		}
		return null;
	}
	
	protected void onPictureChoosed(String filePath,String displayName){
		for(ChoosePictureEndPlugin p : getPlugins(ChoosePictureEndPlugin.class)){
			p.onPictureChoosed(filePath, displayName);
		}
	}
	
	// ----- input -----
	
		/**
	 * A touch outside the edit text hides the input method (callers also pass the buttons beside it).
	 */
	public void registerEditTextForClickOutSideHideIMM(View et){
		if(!mHideIMMEditTexts.contains(et)){
			mHideIMMEditTexts.add(et);
		}
	}
	
	/**
	 * Whether that touch, when it hides the input method, goes no further.
	 */
	public void setIsEditTextClickOutSideSwallowTouch(boolean swallow){
		mIsEditTextClickOutSideSwallowTouch = swallow;
	}
	
	private boolean hideIMMForTouchOutside(MotionEvent ev){
		// Only a touch-down can hide the input method; moves and ups pass through.
		if(ev.getAction() != MotionEvent.ACTION_DOWN){
			return false;
		}
		List<View> ets = new ArrayList<View>(mHideIMMEditTexts);
		// With the flag set, whichever EditText has focus is checked as well as the registered
		// views.
		if(mIsEditTextClickOutSideHideWhenClick && getCurrentFocus() instanceof EditText){
			ets.add(getCurrentFocus());
		}
		// Raw screen coordinates are compared with getLocationOnScreen boxes: a shown view at
		// (100,200) that is 300×80 contains a touch at (250,260).
		float x = ev.getRawX(), y = ev.getRawY();
		for(View v : ets){
			int[] l = new int[2];
			v.getLocationOnScreen(l);
			// A touch on any shown registered view leaves the input method open, so the buttons
			// beside an edit text keep working.
			if(v.isShown() && x >= l[0] && x <= l[0] + v.getWidth() && y >= l[1] && y <= l[1] + v.getHeight()){
				return false;
			}
		}
		for(View et : ets){
			// Only the focused view's window token is used to hide the input method; whether the
			// touch then goes on depends on mIsEditTextClickOutSideSwallowTouch.
			if(et.hasFocus()){
				int[] loc = new int[2];
				et.getLocationOnScreen(loc);
				if(x < loc[0] || x > loc[0] + et.getWidth() || y < loc[1] || y > loc[1] + et.getHeight()){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					return mIsEditTextClickOutSideSwallowTouch;
				}
			}
		}
		return false;
	}
	
	public void hideInputMethod(){
		SystemUtils.hideInputMethod(this);
	}
}

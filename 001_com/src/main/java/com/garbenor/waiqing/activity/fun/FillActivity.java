/*
 * Runs a form screen whose fields are keyed by string ids and submits them as a new record, an
 * edit, an offline upload or a draft. Each field's state lives in an InfoItemLaunchInfo in
 * mMapIdToLaunchInfo: the current DataContext value, the provider that opens a picker on click, a
 * request code, and whether the field may stay empty. Values arrive from picker results, defaults,
 * draft or modify data, and saved state through the setDataContext family. Those setters update
 * the list row, and checkInfoItemEmpty then enables or disables the submit tab buttons. On submit,
 * buildHttpValuesByFillProvider asks each id's FillDataContextHttpValueProvider to write request
 * parameters, and the behaviour is extended through plugin interfaces registered for the whole
 * activity or for one id.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQScreen;
import com.garbenor.waiqing.WifiChangeReceiver;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.common.LocationEmptySubmitIntercepter;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.LinearListViewPullToRefreshPlugin;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.customfields.FillCustomFieldsListener;
import com.garbenor.waiqing.ui.a.dialog.FinishActivityPositiveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftHandlerCreateActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.EditTextInListViewHelper;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.InfoItemEditLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * Subclasses register their fields, for example with FillItemBuilder, and call setFillEventCode;
 * with no event code, pushAddEvent and pushModifyEvent push nothing.
 */
public abstract class FillActivity extends FieldsBaseActivity 
		implements WifiChangeReceiver.INetworkChangeListener,WQScreen.OfflineKeepTitle{

	/**
	 * Shared fallback used by checkEmpty only for ids that have no InfoItemEmptyCheckPlugin of
	 * their own.
	 */
	public static final DefaultEmptyChecker defaultEmptyChecker = new DefaultEmptyChecker();  
	
	/**
	 * Looked up per field id in requestLaunchInfoItem and asked in order; the first one that
	 * returns true stops both the later intercepters and the provider.
	 */
	public interface LaunchInfoItemIntercepter extends ActivityIdBasePlugin{
		/**
		 * 
		 * @param infoitem
		 * @param provider
		 * @return 返回true:拦截，不回调InfoItemLaunchProvider.onLaunch()
		 */
		public boolean onInterceptLaunchInfoItem(InfoItem infoitem,InfoItemLaunchProvider provider);
	}
	
	/**
	 * Asked by handleLaunchInfoItemPreCondition for one id; the first handler returning true makes
	 * that method return true and ends the loop.
	 */
	public interface LaunchInfoItemPreConditionHandler extends ActivityIdBasePlugin{
		public boolean onHandleLaunchInfoItemPreCondition(String needPreConditionId);
	}
	
	/**
	 * Per-field record kept in mMapIdToLaunchInfo. mFindResult is null until a value is set, and a
	 * null mProvider makes the field unclickable while it still takes part in empty checks and
	 * request building.
	 */
	public static class InfoItemLaunchInfo{
		public final String mId;
		public DataContext mFindResult;
		public InfoItemLaunchProvider mProvider;
		public boolean mCanEmpty;
		/**
		 * Matched against the request code in onActivityResult. Codes assigned automatically come
		 * from mRequestCodeInc, so each auto-registered field gets its own value starting at
		 * 10000.
		 */
		public int mRequestCode;
		
		public InfoItemLaunchInfo(String id) {
			mId = id;
		}
		
		public int getRequestCode() {
			return mRequestCode;
		}
	}
	
	/**
	 * Registered per id. In checkEmpty, the presence of even one of these for an id replaces the
	 * default null-or-blank check for that id.
	 */
	public interface InfoItemEmptyCheckPlugin extends ActivityIdBasePlugin{
		/**
		 * 检查此Id对应的数据是否为空。默认只检查为null或showString为空的情况。
		 * @param fr
		 * @return 返回true表示为空
		 */
		public boolean onCheckEmpty(FillActivity activity,DataContext fr);
	}
	
	/**
	 * Activity-wide; returning true for an id makes checkEmpty report that id as filled before any
	 * per-id checker runs.
	 */
	public interface InfoItemEmptyCheckInterceterPlugin extends ActivityBasePlugin{
		public boolean onInterceptCheckEmpty(String itemId);
	}
	
	/**
	 * Asked in plugin order by continueSubmit. One that returns true halts the submit and can
	 * resume it later by calling continueSubmit with itself, so only the intercepters after it are
	 * asked.
	 */
	public interface SubmitIntercepter extends ActivityBasePlugin{
		public boolean onInterceptSubmit();
	}
	
	/**
	 * Any plugin returning true marks the form as changed and skips the comparison against the
	 * initial snapshot.
	 */
	public interface CheckFillChangePlugin extends ActivityBasePlugin{
		public boolean onCheckFillChange();
	}
	
	/**
	 * Any plugin returning true makes the back key show the cancel-confirmation dialog instead of
	 * leaving directly.
	 */
	public interface CheckShowCancelFillDialogPlugin extends ActivityBasePlugin{
		public boolean onCheckShowCancelFillDialog();
	}
	
	/**
	 * Notified at the end of every checkInfoItemEmpty call with the final enabled state of the
	 * checked tab buttons.
	 */
	public interface CheckInfoItemEmptyEndPlugin extends ActivityBasePlugin {
		public void onHandleCheckInfoItemEmptyEnd(boolean bEnable);
	}
	
	/**
	 * Marker only: if at least one is registered by onPostCreate, a LocationEmptySubmitIntercepter
	 * is placed at the head of the plugin list.
	 */
	public interface DelayUploadWhenLocationEmptyPlugin extends ActivityBasePlugin{}
	
	/**
	 * Per-id handler notified after a non-null value has been stored and shown, whichever setter
	 * stored it, defaults included.
	 */
	public interface SetFindResultHandler extends ActivityIdBasePlugin{
		public void onHandleFindResult(String id,DataContext result);
	}
	
	/**
	 * Only handlers of the field whose request code matches are asked, and only for RESULT_OK
	 * results.
	 */
	public interface LaunchActivityResultHandler extends ActivityIdBasePlugin{
		/**
		 * 
		 * @param data
		 * @return 返回true:拦截，表示已处理好返回的数据，不再调用setDataContextFromChoose
		 */
		public boolean onLaunchActivityResult(Intent data);
	}
	
	/**
	 * Called per id while request parameters are built, and only when the field has a non-null
	 * value that no FillFindResultToHttpValueProviderIntercepterPlugin claims.
	 */
	public interface FillDataContextHttpValueProvider extends ActivityIdBasePlugin{
		public void onBuildFillHttpValue(String id,DataContext result,Propertys p);
	}
	
	/**
	 * Used only while offline or draft values are built, after the normal providers for the same
	 * id, and only when the field has a value.
	 */
	public interface OfflineHttpValueProvider extends ActivityIdBasePlugin{
		public void onBuildOfflineHttpValue(String id,DataContext result,Propertys p);
	}
	
	/**
	 * Asked by LaunchActivityInfoItemLaunchProvider after the Intent already carries the id and
	 * data extras; returning true skips startActivityForResult.
	 */
	public interface LaunchActivityInfoItemIntercepter extends ActivityIdBasePlugin{
		/**
		 * 
		 * @param data
		 * @param li
		 * @param ii
		 * @return 返回true:拦截，表示不会进行默认的Intent处理
		 */
		public boolean onInterceptLaunchActivityInfoItem(Intent data,InfoItemLaunchInfo li,InfoItem ii);
	}
	
	/**
	 * Activity-wide veto for one pairing of id and provider: returning true skips only that
	 * provider's onBuildFillHttpValue for that id.
	 */
	public interface FillFindResultToHttpValueProviderIntercepterPlugin extends ActivityBasePlugin{
		public boolean onInterceptBuildHttpValue(String itemId,FillDataContextHttpValueProvider provider,DataContext result,Propertys p);
	}	
	
	/**
	 * Run by onSetDraftOrModifyData after setFieldsItemValues, when the draft or modify object is
	 * a BaseItem.
	 */
	public interface SetModifyOrDraftDataPlugin extends ActivityBasePlugin{
		public void onSetModifyOrDraftData(BaseItem roj);
	}
	
	/**
	 * Per-id handler run when the event pushed by pushEventRefreshInfoItem for that id finishes.
	 */
	public interface RefreshInfoItemEventFinishHandler extends ActivityIdBasePlugin{
		public void onHandleRefreshInfoItemEventFinish(Event event, String id);
	}
	
	/**
	 * Run in setDraftOrModifyData after the activity's own onInitValue and before default, draft
	 * or modify values are applied.
	 */
	public interface InitValuePlugin extends ActivityBasePlugin{
		public void onInitValue();
	}
	
	public interface RemoveFillItemHandler extends ActivityIdBasePlugin{
		/**
		 * 当FillActivity内建方法removeFillItem,removeInfoItemLaunchInfoResult,removeInfoItemLaunchInfoResultAllStartWith里调用后回调
		 * @param id
		 */
		public void onRemoveFillItem(String id);
	}
	
	/**
	 * onRequestLocate is called from requestLocate only when not modifying. onGetLocationFinished
	 * is called after every locate attempt, successful or not.
	 */
	public interface GetLocationPlugin extends ActivityBasePlugin{
		public void onRequestLocate();
		public void onGetLocationFinished(XLocation location, boolean bSuccess);
	}
	
	/**
	 * getPhotoCount sums these counts over all registered plugins, and getAllPhoto concatenates
	 * their paths.
	 */
	public interface GetPhotoInfoPlugin extends ActivityBasePlugin{
		public int getPhotoCount();
		public Collection<String> getPhotos();
	}
	
	/**
	 * Sends the value's id under a single parameter name.
	 */
	public static class SimpleFillDataContextHttpValueProvider
			implements FillDataContextHttpValueProvider{

		protected String mHttpParamName;
		protected String mEmptyDefaultValue;
		
		public SimpleFillDataContextHttpValueProvider(String httpParamName) {
			mHttpParamName = httpParamName;
		}
		
		public SimpleFillDataContextHttpValueProvider setEmptyDefaultValue(String value) {
			mEmptyDefaultValue = value;
			return this;
		}
		
		@Override
		public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
			// Example: with setEmptyDefaultValue("0"), an empty id is sent as "0"; with no default
			// set, the value passed to put is null.
			String value = result.getId();
			if(TextUtils.isEmpty(value)){
				value = mEmptyDefaultValue;
			}
			p.put(mHttpParamName, value);
		}
	}
	
	/**
	 * Sends the id as its parent does, and also sends the showString under a second parameter
	 * name.
	 */
	public static class TwoParamFillDataContextHttpValueProvider
			extends SimpleFillDataContextHttpValueProvider{

		private String mShowStringHttpParamName;
		
		public TwoParamFillDataContextHttpValueProvider(String idHttpParamName, String showStringHttpParamName) {
			super(idHttpParamName);
			mShowStringHttpParamName = showStringHttpParamName;
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
			// The id is written first, so if both names are equal the showString overwrites it.
			super.onBuildFillHttpValue(id, result, p);
			p.put(mShowStringHttpParamName, result.showString);
		}
	}
	
	/**
	 * Sends the value's time range under the fixed keys start_time and end_time.
	 */
	public static class TimeFillDataContextHttpValueProvider
			implements FillDataContextHttpValueProvider{

		private boolean mIsMillseconds;
		
		public TimeFillDataContextHttpValueProvider setIsMillSeconds(boolean b){
			mIsMillseconds = b;
			return this;
		}
		
		@Override
		public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
			long start_time;
			long end_time;
			// When the value holds milliseconds, integer division converts it to seconds and drops
			// the remainder; for example, 90061500 becomes 90061.
			if(mIsMillseconds){
				start_time = result.start_time / 1000;
				end_time = result.end_time / 1000;
			}else{
				start_time = result.start_time; 
				end_time = result.end_time; 
			}
			
			p.put("start_time", start_time);
			p.put("end_time", end_time);
		}
	}
	
    /**
     * Holds the non-visual settings of one field. internalBuildInfoItem applies them to the list
     * row, and internalBuild registers them on the activity.
     */
    public static class FillInfoBuilder{
    	boolean mCanEmpty;
    	boolean mChangeColorByCanEmpty = true;
    	boolean mCanDefaultDraft = true;
    	InfoItemLaunchProvider mLaunchProvider;
    	OfflineHttpValueProvider mOfflineHttpValueProvider;
    	DataContext mDefaultFindResult;
    	FillDataContextHttpValueProvider mHttpProvider;
    	boolean mIsSubmitInfoDialogItems;
    	ActivityIdBasePlugin mIdPlugin;
    	
    	//是否不填允许    false:必填   true：选填   默认：false
    	public FillInfoBuilder canEmpty(boolean bCanEmpty){
    		mCanEmpty = bCanEmpty;
    		return this;
    	}
    	
    	//是否根据可不可以为空改变颜色   默认：true
    	public FillInfoBuilder changeColorByCanEmpty(boolean bChangeColor){
    		mChangeColorByCanEmpty = bChangeColor;
    		return this;
    	}
    	
    	/*
    	 * 是否默认会保存至草稿
    	 * false:此项的id加入忽略草稿的id
    	 * 默认：true
    	 */
    	public FillInfoBuilder canDefaultDraft(boolean b){
    		mCanDefaultDraft = b;
    		return this;
    	}
    	
    	//设置点击跳转的Activity
    	public FillInfoBuilder launchClass(Class<? extends Activity> launchClass){
    		// launchClass and launchProvider write the same field, so whichever is called last
    		// wins.
    		mLaunchProvider = new LaunchActivityInfoItemLaunchProvider(launchClass);
    		return this;
    	}
    	
    	public FillInfoBuilder offlineHttpValueProvider(OfflineHttpValueProvider p){
    		mOfflineHttpValueProvider = p;
    		return this;
    	}
    	
    	//设置自定义的点击事件
    	public FillInfoBuilder launchProvider(InfoItemLaunchProvider provider){
    		mLaunchProvider = provider;
    		return this;
    	}
    	
    	//设置默认值
    	public FillInfoBuilder defaultFindResult(DataContext fr){
    		mDefaultFindResult = fr;
    		return this;
    	}
    	
    	//添加处理上传数据的回调
    	public FillInfoBuilder httpProvider(FillDataContextHttpValueProvider provider){
    		mHttpProvider = provider;
    		return this;
    	}
    	
    	//是否加入提交信息对话框的项
    	public FillInfoBuilder isSubmitInfoDialogItems(boolean value) {
    		mIsSubmitInfoDialogItems = value;
    		return this;
    	}
    	
    	public FillInfoBuilder idPlugin(ActivityIdBasePlugin plugin) {
    		mIdPlugin = plugin;
    		return this;
    	}
    	
    	public boolean getCanEmpty(){
    		return mCanEmpty;
    	}
    	
    	/**
    	 * Adds the row to the submit-info dialog list if requested, shows the default value on the
    	 * row, and excludes the id from drafts when mCanDefaultDraft is false.
    	 */
    	private void internalBuildInfoItem(FillActivity activity,InfoItem ii){
			if(mIsSubmitInfoDialogItems) {
				activity.addSubmitInfoDialogItem(ii);
			}
    		
			if(mDefaultFindResult != null){
				ii.update(mDefaultFindResult);
			}
			
			if(!mCanDefaultDraft){
				activity.addIgoneDraftId(ii.getId());
			}
    	}
    	
    	/**
    	 * The launch info must be created before setDefaultDataContext runs, because that setter
    	 * stores the value only into an existing entry. Each call consumes a new automatic request
    	 * code and replaces any earlier entry for the same id. A null http provider is skipped by
    	 * registerInfoItemIdToHttpConvertProvider.
    	 */
    	private void internalBuild(FillActivity activity,String id){
    		activity.addInfoItemLaunchInfoEx(id, mLaunchProvider, mCanEmpty);
    		activity.registerInfoItemIdToHttpConvertProvider(id, mHttpProvider);
    		activity.registerIdPlugin(id, mOfflineHttpValueProvider);
			activity.registerIdPlugin(id, mIdPlugin);
    		if(mDefaultFindResult != null){
    			activity.setDefaultDataContext(id, mDefaultFindResult);
    		}
    	}
    }
    
    /**
     * Pairs a field id, and optionally an existing row, with a FillInfoBuilder. build(adapter,
     * activity) adds a row and registers the field, while build(activity) registers the field
     * without adding any row.
     */
    public static class FillItemBuilder{
    	FillInfoBuilder mFillInfoBuilder;
    	InfoItem mInfoItem;
    	String mItemId;
    	
    	/**
    	 * The resource string becomes the field id.
    	 */
    	public FillItemBuilder(int resId) {
    		this(WUtils.getString(resId));
		}
    	
    	public FillItemBuilder(String itemId) {
			mItemId = itemId;
			mFillInfoBuilder = new FillInfoBuilder();
		}
    	
    	public FillItemBuilder(String itemId,FillInfoBuilder builder) {
			mItemId = itemId;
			mFillInfoBuilder = builder;
			// A null builder is replaced by a fresh one with default settings, so the setters
			// below never see null.
			if(mFillInfoBuilder == null){
				mFillInfoBuilder = new FillInfoBuilder();
			}
		}
    	
    	public FillItemBuilder(InfoItem ii) {
    		mInfoItem = ii;
    		mItemId = ii.getId();
			mFillInfoBuilder = new FillInfoBuilder();
		}
    	
    	public FillItemBuilder(InfoItem ii,FillInfoBuilder builder) {
    		mInfoItem = ii;
    		mItemId = ii.getId();
			mFillInfoBuilder = builder;
			if(mFillInfoBuilder == null){
				mFillInfoBuilder = new FillInfoBuilder();
			}
		}
    	
    	//是否不填允许    false:必填   true：选填   默认：false
    	public FillItemBuilder canEmpty(boolean bCanEmpty){
    		mFillInfoBuilder.canEmpty(bCanEmpty);
    		return this;
    	}
    	
    	//是否根据canempty改变颜色   默认：true
    	public FillItemBuilder changeColorByCanEmpty(boolean bChangeColor){
    		mFillInfoBuilder.changeColorByCanEmpty(bChangeColor);
    		return this;
    	}
    	
    	//设置点击跳转的Activity
    	public FillItemBuilder launchClass(Class<? extends Activity> launchClass){
    		mFillInfoBuilder.launchClass(launchClass);
    		return this;
    	}
    	
    	//设置自定义的点击事件
    	public FillItemBuilder launchProvider(InfoItemLaunchProvider provider){
    		mFillInfoBuilder.launchProvider(provider);
    		return this;
    	}
    	
    	public FillItemBuilder defaultFindResult(DataContext fr){
    		mFillInfoBuilder.defaultFindResult(fr);
    		return this;
    	}
    	
    	//添加处理上传数据的回调
    	public FillItemBuilder httpProvider(FillDataContextHttpValueProvider provider){
    		mFillInfoBuilder.httpProvider(provider);
    		return this;
    	}
    	
    	public boolean hasHttpProvider(){
    		return mFillInfoBuilder.mHttpProvider != null;
    	}
    	
    	//是否加入提交信息对话框的项
    	public FillItemBuilder isSubmitInfoDialogItems(boolean value) {
    		mFillInfoBuilder.isSubmitInfoDialogItems(value);
    		return this;
    	}
    	
    	public FillItemBuilder idPlugin(ActivityIdBasePlugin plugin) {
    		mFillInfoBuilder.idPlugin(plugin);
    		return this;
    	}
    	
    	/**
    	 * Also renames an already supplied row. Call it before build so the row and the
    	 * registrations use the same id.
    	 */
    	public void changeId(String id){
    		mItemId = id;
    		if(mInfoItem != null){
    			mInfoItem.setId(id);
    		}
    	}
    	
    	public void build(InfoItemAdapter adapter,FillActivity activity) {
    		this.build(adapter, -1, activity);
    	}
    	
    	/**
    	 * Without a supplied row, one is created as optional or must-fill according to canEmpty. A
    	 * supplied row is only recoloured, and only when changeColorByCanEmpty is set. A pos of -1
    	 * appends the row. The row is added and tied to its adapter before internalBuild registers
    	 * the field and applies any default value.
    	 */
    	public void build(InfoItemAdapter adapter,int pos,FillActivity activity) {
    		if(mInfoItem == null){
    			mInfoItem = mFillInfoBuilder.mCanEmpty?InfoItem.buildFillItem(mItemId):InfoItem.buildMustFillItem(mItemId);
    		}else if(mFillInfoBuilder.mChangeColorByCanEmpty){
    			mInfoItem.updateMustFit(!mFillInfoBuilder.mCanEmpty);
    		}
    		adapter.setOnChildViewClickListener(activity);
    		mFillInfoBuilder.internalBuildInfoItem(activity,mInfoItem);
    		if(pos == -1){
    			adapter.addItem(mInfoItem);
    		}else{
    			adapter.addItem(pos, mInfoItem);
    		}
    		activity.manageInfoItemAdapter(mInfoItem, adapter);
    		
    		mFillInfoBuilder.internalBuild(activity, mItemId);
    	}
    	
    	public void build(FillActivity activity) {
    		mFillInfoBuilder.internalBuild(activity, mItemId);
    	}
    }

	/**
	 * Created lazily by getDraftHandler unless set through setDraftHandler.
	 */
	private DraftHandler mDraftHandler;
	/**
	 * Created on the first setTag; holds per-activity helpers cached under their class name.
	 */
	private HashMap<String,Object> mMapTag;
			
	/**
	 * Set by loadCustomFields and saved to instance state under "custom_fields", so a recreated
	 * screen can skip the server request.
	 */
	private CustomFieldsGroup mCustomFieldsGroup;
	/**
	 * Read from the Intent extra "offline" before super.onCreate, so it is already set while the
	 * base class initialises.
	 */
	protected boolean mIsOfflineMode;
	/**
	 * Set only by requestLocate on a non-modify screen; it gates the mock-location check before
	 * submit and the Wi-Fi tip.
	 */
	private boolean mNeedLocation = false;
	protected boolean mReadDraft = true;//第一次打开界面从草稿箱取值
	/**
	 * Together with the next field, records that checkInfoItemEmpty has run and its last result,
	 * so a tab button added later can start disabled.
	 */
	private boolean mIsInfoItemEmptyChecked;
	private boolean mIsCurrentCheckEmptyTabBtnEnable;
	
	/**
	 * The location fields below change only on a successful locate, so a failed attempt keeps the
	 * last good fix.
	 */
	private XLocation mCurrentLocation;
	private String mLocationDesc;
	private double mLocationLat;
	private double mLocationLng;
	
	private SimpleViewAdapter mWifiTipsAdapter;
	
	/**
	 * One-to-one map between a field id and its pending refresh event, usable in both directions.
	 * onEventRunEnd looks up the field by event, and a new push for the same id replaces the older
	 * event.
	 */
	private DualHashBidiMap<String, Event> mMapRefreshInfoItemIdToEvent =
			new DualHashBidiMap<String, Event>();
	
	/**
	 * Event code pushed on submit; it is set by setFillEventCode.
	 */
	private String mFillEventCode;
	
	/**
	 * Registry of all fill fields. Its keys define which ids are empty-checked, saved, restored
	 * and sent.
	 */
	protected HashMap<String,InfoItemLaunchInfo> mMapIdToLaunchInfo = new HashMap<String, InfoItemLaunchInfo>();
	
	/**
	 * Tab button texts whose enabled state follows the empty check; the map is used as a set.
	 */
	private HashMap<String,String> mCheckInfoItemEmptyTabBtnTextIds = new HashMap<String, String>();
	
	/**
	 * Ids excluded from drafts, such as those filled from default_values; the map is used as a
	 * set.
	 */
	private HashMap<String, String> mMapIgoneDraftIds;
	
	/**
	 * Seconds timestamp taken once in onCreate when useSameToken is true. It is sent as "token" on
	 * new online submits, so repeated submits from this screen carry the same value.
	 */
	private long mFillToken;
	
	/**
	 * Next automatic request code; each overload without an explicit code takes the current value
	 * and increments it.
	 */
	private int mRequestCodeInc = 10000;
	
	/**
	 * This flag and the two source flags below are true only for the duration of one call, so
	 * handlers can tell where a value came from.
	 */
	private boolean mIsSavingOffline;
	private boolean mIsSetFindResultFromChoose;
	
	private boolean mIsSetFindResultDefault;
	
	private boolean mIsSetFindResultFromDraftOrModify;
	
	private List<InfoItem> mSubmitInfoDialogItems;
	
	private boolean mIsBuildingOffline;
	private boolean mIsBuildingDraft;
	/**
	 * Copies of the values present right after the initial load; onCheckFillChange compares
	 * against them.
	 */
	private HashMap<String, DataContext> mInitFindResultData;
	private Class<?> mBuildingDraftClass;
	private String mBuildingDraftId;
	/**
	 * Fields whose data is still loading, keyed by id; the list stays hidden under a progress
	 * dialog while it is non-empty.
	 */
	private HashMap<String, FieldsItem> mRequestLoadDataFields;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Read before super.onCreate so base setup already sees the offline flag.
    	mIsOfflineMode = getIntent().getBooleanExtra("offline", false);
    	super.onCreate(savedInstanceState);
    	WQApplication.addWifiListener(this);
    	
    	disableRefresh();
    	// These default plugins are registered after super.onCreate, once the base plugin list
    	// exists.
    	registerPlugin(new DefaultDraftFillActivityPlugin());
    	registerPlugin(new InputHttpValueActivityPlugin());
    	registerPlugin(new SubmitButtonActivityPlugin());
		registerPlugin(new FillEmptyCheckExecutePlugin(this));
    	
		if(useSameToken()){
			// Example: a fixed system time of 123456789 ms gives the token 123456.
			mFillToken = XApplication.getFixSystemTime() / 1000;
		}
		if(isUseCustomFields()){
			// Custom fields are requested only when no group was saved. The list stays hidden
			// under a progress dialog until onEventRunEnd loads the result; a saved group is
			// loaded in onRestoreInstanceState instead.
			if(savedInstanceState == null || !savedInstanceState.containsKey("custom_fields")){
				showXProgressDialog();
				getEndlessAdapter().setVisible(false);
				CustomFieldsManager.getInstance().requestCustomFields(getCustomFieldsFunId(), this, this);
			}
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WQApplication.removeWifiListener(this);
	}
    
    /**
     * Returning false leaves mFillToken at 0, and buildHttpValuesByFillProvider adds a token only
     * when it is greater than 0.
     */
    public boolean useSameToken(){
    	return true;
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Placing the intercepter at the head makes continueSubmit ask it before every other
		// SubmitIntercepter.
		if(!getPlugins(DelayUploadWhenLocationEmptyPlugin.class).isEmpty()){
			registerPluginAtHead(new LocationEmptySubmitIntercepter());
		}
		
		// With custom fields, the fields do not exist yet, so draft or modify data is applied
		// later from onLoadCustomFieldsEnd.
		if(!isUseCustomFields()){
			setDraftOrModifyData();
			if(savedInstanceState != null){
				// Values restored from saved state are put back over the draft, modify or default
				// values, keeping the snapshot taken above as the baseline.
				@SuppressWarnings("unchecked")
				HashMap<String,DataContext> findresultdata = (HashMap<String, DataContext>) savedInstanceState.getSerializable("launch_info");
				if(findresultdata != null){
					// Iterating over a copy of the keys lets handlers called by
					// setDataContextUpdateUI add or remove fields without breaking the loop. Saved
					// values for ids that are no longer registered are dropped.
					for(String id:new ArrayList<String>(mMapIdToLaunchInfo.keySet())){
						DataContext fr = findresultdata.get(id);
						if(fr != null){
							setDataContextUpdateUI(id, fr);
						}
					}
					// Restored values go through setDataContextUpdateUI, which does not re-check,
					// so the tab buttons are refreshed once here.
					checkInfoItemEmpty();
				}
			}
		}
	}

	@Override
	protected void onInitAttribute(com.garbenor.core.BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Every fill screen uses the linear list layout, which matches the pull-to-refresh plugin
		// below.
		ba.mActivityLayoutId = R.layout.activity_linearlistview;
	}

	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new LinearListViewPullToRefreshPlugin();
	}
	
	/**
	 * Registers a SimpleAddRunner for the code, and a plugin that puts the record id under
	 * modifyIdHttpKey when editing.
	 */
	public void setFillEventCode(String code,Class<?> itemClass,String modifyIdHttpKey){
		mFillEventCode = code;
		mEventManager.registerEventRunner(code, new SimpleAddRunner(code,itemClass));
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin(modifyIdHttpKey));
	}

	public void setDraftHandler(DraftHandler dh){
		mDraftHandler = dh;
	}
	
	/**
	 * The tip starts hidden; requestLocate and onWifiChange show it when a location is needed and
	 * Wi-Fi is off.
	 */
	public void addWifiTipAdapter(SectionAdapter sa){
		mWifiTipsAdapter = new SimpleViewAdapter(R.layout.adapter_wifi_tips);
		sa.addSection(mWifiTipsAdapter);
		mWifiTipsAdapter.setIsShow(false);
	}
	
	public String addCheckInfoItemEmptyTabBtnTextId(int tabBtnTextId){
		return addCheckInfoItemEmptyTabBtnTextId(WUtils.getString(tabBtnTextId));
	}
	
	/**
	 * Returns the text because it also serves as the tab button key. If a check has already
	 * disabled the buttons, the new button is disabled at once instead of waiting for the next
	 * check.
	 */
	public String addCheckInfoItemEmptyTabBtnTextId(String tabBtnText){
		mCheckInfoItemEmptyTabBtnTextIds.put(tabBtnText, tabBtnText);
		if(isInfoItemEmptyChecked() && !isCurrentCheckEmptyTabBtnEnable()){
			mTabButtonAdapter.setEnableItem(tabBtnText, false);
		}
		return tabBtnText;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only fields with a non-null value are saved.
		outState.putSerializable("launch_info", buildCurrentFindResultData());
		if(mCustomFieldsGroup != null){
			outState.putSerializable("custom_fields", mCustomFieldsGroup);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Custom fields are rebuilt before the values are restored, so their ids are registered
        // when the loop below runs. Android calls this method before onPostCreate.
        if(isUseCustomFields()){
            loadCustomFields(savedInstanceState == null?null:(CustomFieldsGroup)savedInstanceState.getSerializable("custom_fields"));
        }
		super.onRestoreInstanceState(savedInstanceState);
		HashMap<String,DataContext> findresultdata = (HashMap<String, DataContext>) savedInstanceState.getSerializable("launch_info");
		for(String id:new ArrayList<String>(mMapIdToLaunchInfo.keySet())){
			DataContext fr = findresultdata.get(id);
			if(fr != null){
				setDataContextUpdateUI(id, fr);
			}
		}
	}

	/**
	 * All overloads end in addInfoItemLaunchInfoEx. Those without a request code take
	 * mRequestCodeInc++, so the first two such fields get 10000 and 10001.
	 */
	public final void addInfoItemLaunchInfo(int textId,Class<? extends Activity> clazz){
		addInfoItemLaunchInfo(getString(textId), clazz);
	}
	
	public final void addInfoItemLaunchInfo(String id,Class<? extends Activity> clazz){
		addInfoItemLaunchInfo(id, clazz, mRequestCodeInc++,false);
	}
	
	public final void addInfoItemLaunchInfo(int textId,Class<? extends Activity> clazz,boolean bCanEmpty){
		addInfoItemLaunchInfo(textId, clazz, mRequestCodeInc++,bCanEmpty);
	}
	
	public final void addInfoItemLaunchInfo(String id,Class<? extends Activity> clazz,boolean bCanEmpty){
		addInfoItemLaunchInfo(id, clazz, mRequestCodeInc++,bCanEmpty);
	}
	
	public final void addInfoItemLaunchInfo(int textId,Class<? extends Activity> clazz,int requestCode,boolean bCanEmpty){
		addInfoItemLaunchInfo(getString(textId), clazz, requestCode,bCanEmpty);
	}
	
	public final void addInfoItemLaunchInfo(String id,Class<? extends Activity> clazz,int requestCode,boolean bCanEmpty){
		// A null class yields a null provider: the field is tracked for empty checks and request
		// building but opens nothing on click.
		InfoItemLaunchProvider p = clazz == null?null:new LaunchActivityInfoItemLaunchProvider(clazz);
		addInfoItemLaunchInfoEx(id, p, requestCode,bCanEmpty);
	}
	
	public final void addInfoItemLaunchInfoEx(String id,InfoItemLaunchProvider p,boolean bCanEmpty){
		addInfoItemLaunchInfoEx(id, p, mRequestCodeInc++,bCanEmpty);
	}
	
	/**
	 * Replaces any earlier entry for the same id, which also discards that entry's current value.
	 */
	public final void addInfoItemLaunchInfoEx(String id,InfoItemLaunchProvider p,int requestCode,boolean bCanEmpty){
		InfoItemLaunchInfo li = new InfoItemLaunchInfo(id);
		li.mProvider = p;
		li.mRequestCode = requestCode;
		li.mCanEmpty = bCanEmpty;
		mMapIdToLaunchInfo.put(id, li);
	}
	
	public final void addInfoItemEmptyChecker(int resId,boolean bCanEmpty,InfoItemEmptyCheckPlugin checker){
		addInfoItemEmptyChecker(getString(resId), bCanEmpty, checker);
	}
	
	/**
	 * Registers a field that cannot be launched, together with its own emptiness rule, which
	 * checkEmpty then uses instead of the default.
	 */
	public final void addInfoItemEmptyChecker(String id,boolean bCanEmpty,InfoItemEmptyCheckPlugin checker){
		addInfoItemLaunchInfo(id, null, bCanEmpty);
		registerIdPlugin(id, checker);
	}
	
	public final void setEmptyDataContext(int idId){
		setEmptyDataContext(getString(idId));
	}
	
	/**
	 * Stores a new DataContext built from "" without touching the row or re-running the empty
	 * check; unregistered ids are ignored.
	 */
	public final void setEmptyDataContext(String id){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		if(li != null){
			li.mFindResult = new DataContext(""); 
		}
	}
	
	public final void setDefaultDataContext(int idId,DataContext fr) {
		setDefaultDataContext(getString(idId), fr);
	}
	//设置默认值,只更新界面不会更新阅读状态和进行按钮状态判断
	public final void setDefaultDataContext(String id,DataContext fr){
		mIsSetFindResultDefault = true;
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		if(li != null){
			li.mFindResult = fr; 
		}
		internalHandleFindResult(id, fr, false);
		mIsSetFindResultDefault = false;
	}
	
	public final void setDataContextUpdateUI(FieldsItem fi,Propertys p){
		// Builds the value from the field's own definition and the property bag, then stores and
		// shows it.
		setDataContextUpdateUI(fi.getId(), fi.buildDataContext(p));
	}
	
	/**
	 * Stores the value, updates the row in place, and re-checks the buttons; unlike
	 * setDataContextUpdateUI, it leaves mReadDraft untouched.
	 */
	public final void setDataContext(String id,DataContext fr){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		if(li != null){
			li.mFindResult = fr;
		}
		internalHandleFindResult(id, fr, false);
		checkInfoItemEmpty();
	}
	
	/**
	 * isSetFindResultFromChoose is true only while the value is stored. The empty check runs after
	 * the flag is reset.
	 */
	public final void setDataContextFromChoose(String id,DataContext fr){
		mIsSetFindResultFromChoose = true;
		setDataContextUpdateUI(id, fr);
		mIsSetFindResultFromChoose = false;
		checkInfoItemEmpty();
	}
	
	public final void setDataContextUpdateUI(int resId,DataContext fr){
		setDataContextUpdateUI(getString(resId), fr);
	}
	/**
	 * A null value clears the stored value but skips the row update and the handlers. A non-null
	 * value clears mReadDraft. This setter does not re-check the buttons, so callers do that
	 * themselves.
	 */
	public final void setDataContextUpdateUI(String id,DataContext fr){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		if(li != null){
			li.mFindResult = fr;
		}
		if(fr != null){
			mReadDraft = false;
		}
		internalHandleFindResult(id, fr, true);
	}
	
	/**
	 * Applies a non-null value to its row, either through the adapter update path or directly on
	 * the row, then notifies the hook and the per-id SetFindResultHandlers; a null value does
	 * nothing here.
	 */
	private void internalHandleFindResult(String id,DataContext fr,boolean bUpdate){
		if(fr != null){
			if(bUpdate){
				updateInfoItemAdapter(id, fr);
			}else{
				// The id map is tried first, then a search through all sections; if neither finds
				// a row, only the handlers are run.
				InfoItem ii = mMapIdToInfoItem.get(id);
				if(ii == null){
					ii = InfoItemAdapter.findInfoItemById(mSectionAdapter, id);
				}
				if(ii != null){
					ii.update(fr);
				}
			}
			// A value set now unlinks any refresh event still pending for this id, so that event's
			// end is no longer tied to the field.
			mMapRefreshInfoItemIdToEvent.remove(id);
			onSetDataContext(id, fr);
			Collection<SetFindResultHandler> cs = getIdPlugins(id, SetFindResultHandler.class);
			if(cs != null){
				for(SetFindResultHandler sfrh:cs){
					sfrh.onHandleFindResult(id, fr);
				}
			}
		}
	}
	
	/**
	 * Hook called for every non-null value set, before the per-id handlers.
	 */
	public void onSetDataContext(String id,DataContext dc){}
	
	public final boolean isSetFindResultDefault() {
		return mIsSetFindResultDefault;
	}

	/**
	 * The first pending request hides the list and shows progress. A second request for the same
	 * id replaces the first rather than counting twice.
	 */
	public void requestLoadFieldsData(FieldsItem fi){
		if(mRequestLoadDataFields == null){
			mRequestLoadDataFields = new HashMap<>();
		}
		if(mRequestLoadDataFields.size() <= 0){
		    showXProgressDialog();
		    mSectionAdapter.setIsShow(false);
		}
		mRequestLoadDataFields.put(fi.getId(), fi);
	}
	
	/**
	 * When the last pending field finishes, the list is shown again and the progress dialog is
	 * dismissed.
	 */
	public void loadFieldsDataEnd(FieldsItem fi){
		if(mRequestLoadDataFields != null){
			mRequestLoadDataFields.remove(fi.getId());
			if(mRequestLoadDataFields.size() <= 0){
				mSectionAdapter.setIsShow(true);
				dismissXProgressDialog();
			}
		}
	}
	
	/**
	 * Drops the field's registration and value first, then its row.
	 */
	public void removeFillItem(String id){
		removeInfoItemLaunchInfoResult(id);
		removeInfoItem(id);
	}
	
	/**
	 * A row known to the id map is removed from its own adapter without animation; otherwise all
	 * sections are searched by id.
	 */
	public void removeInfoItem(String id){
		InfoItem ii = mMapIdToInfoItem.get(id);
		if(ii == null){
			InfoItemAdapter.removeInfoItem(mSectionAdapter, id);
		}else{
			InfoItemAdapter iia = mMapIdToInfoItemAdapter.get(id);
			if(iia != null){
				iia.removeItemByIdWithOutAnim(id);
			}
		}
	}
	
	public void setTag(String tagId,Object tag){
		if(mMapTag == null){
			mMapTag = new HashMap<String, Object>();
		}
		mMapTag.put(tagId, tag);
	}
	
	public Object getTag(String tagId){
		return mMapTag == null?null:mMapTag.get(tagId);
	}
	
	/**
	 * Created once per activity, bound to the horizontal list with id hlv, and then cached under
	 * its class name.
	 */
	public EditTextInListViewHelper getEditTextInListViewHelper(){
		EditTextInListViewHelper h = (EditTextInListViewHelper) getTag(EditTextInListViewHelper.class.getName());
		if(h == null){
			h = new EditTextInListViewHelper(this).setTabButtonListView((HListView)findViewById(R.id.hlv));
			setTag(EditTextInListViewHelper.class.getName(), h);
		}
		return h;
	}
	
	/**
	 * Creating the provider also makes sure the edit-text helper exists.
	 */
	public InfoItemEditLaunchProvider getEditLaunchProvider(){
		InfoItemEditLaunchProvider p = (InfoItemEditLaunchProvider) getTag(InfoItemEditLaunchProvider.class.getName());
		if(p == null){
			p = new InfoItemEditLaunchProvider(this);
			setTag(InfoItemEditLaunchProvider.class.getName(), p);
			getEditTextInListViewHelper();
		}
		return p;
	}
	
	/**
	 * Forwards the new photo paths to every PhotoFillItemHandler registered for the id.
	 */
	public void replacePhotos(String id,Collection<String> paths){
		Collection<PhotoFillItemHandler> photoPlugins = getIdPlugins(id, PhotoFillItemHandler.class);
		for(PhotoFillItemHandler handler:photoPlugins){
			handler.replacePhotos(paths);
		}
	}
	
	/**
	 * True for a new record that was not opened from a draft.
	 */
	public boolean isEmptyAdd(){
		return !isModify() && !getIntent().hasExtra("draft");
	}
	
	protected boolean onCheckDraftEnable(){
		// Saving a draft is allowed only when the form changed and at least one stored value is
		// non-empty.
		return onCheckFillChange() && !isFindResultsEmpty(buildCurrentFindResultData());
	}
	
	public int getPhotoCount(){
		int n = 0;
		Collection<GetPhotoInfoPlugin> handlers = getPlugins(GetPhotoInfoPlugin.class);
		for(GetPhotoInfoPlugin handler:handlers){
			n += handler.getPhotoCount();
		}
		return n;
	}
	
	public List<String> getAllPhoto(){
		List<String> temps = new ArrayList<String>();
		Collection<GetPhotoInfoPlugin> handlers = getPlugins(GetPhotoInfoPlugin.class);
		for(GetPhotoInfoPlugin handler:handlers){
			temps.addAll(handler.getPhotos());
		}
		return temps;
	}
	
	public String getWaterMaskType(){
		return FunUtils.getFunName(this);
	}
	
	/**
	 * Returns null when neither the id map nor the section search finds a row.
	 */
	public InfoItem findInfoItem(String id){
		InfoItem ii = mMapIdToInfoItem.get(id);
		if(ii == null){
			ii = InfoItemAdapter.findInfoItemById(mSectionAdapter, id);
		}
		return ii;
	}
	
	/**
	 * Once the entry is removed, the id is no longer empty-checked, saved or sent; it also leaves
	 * the submit-dialog list, and RemoveFillItemHandlers are told afterwards.
	 */
	public void removeInfoItemLaunchInfoResult(String id){
		mMapIdToLaunchInfo.remove(id);
		removeSubmitInfoDialogItemById(id);
		Collection<RemoveFillItemHandler> cs = getIdPlugins(id, RemoveFillItemHandler.class);
		for(RemoveFillItemHandler h:cs){
			h.onRemoveFillItem(id);
		}
	}
	
	/**
	 * Ids are collected first and removed afterwards, so the map is not changed while it is
	 * iterated. For example, the prefix "photo" removes both "photo1" and "photo2".
	 */
	public void removeInfoItemLaunchInfoResultAllStartWith(String idPrefix){
		List<String> removes = new ArrayList<String>();
		for(String id:mMapIdToLaunchInfo.keySet()){
			if(id.startsWith(idPrefix)){
				removes.add(id);
			}
		}
		for(String id:removes){
			removeInfoItemLaunchInfoResult(id);
		}
	}
	
	public void changeInfoItemLaunchInfo(int resId,boolean bCanEmpty){
		changeInfoItemLaunchInfo(getString(resId), bCanEmpty);
	}
	
	/**
	 * Changes only the flag. The row colour and the tab buttons stay as they are until
	 * checkInfoItemEmpty runs again.
	 */
	public void changeInfoItemLaunchInfo(String id,boolean bCanEmpty){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		if(li != null){
			li.mCanEmpty = bCanEmpty;
		}
	}
	
	/**
	 * An unregistered id counts as optional.
	 */
	public final boolean isInfoItemCanEmpty(String id){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		return li == null?true:li.mCanEmpty;
	}
	
	public final boolean isSetFindResultFromChoose() {
		return mIsSetFindResultFromChoose;
	}

	@Override
	protected void onInfoItemClicked(InfoItem infoItem, View view) {
		super.onInfoItemClicked(infoItem, view);
		requestLaunchInfoItem(infoItem,view);
	}
	
	public void requestLaunchInfoItem(String id,View view){
		requestLaunchInfoItem(findInfoItem(id), view);
	}
	
	/**
	 * Fields without launch info or without a provider ignore clicks.
	 */
	public void requestLaunchInfoItem(InfoItem infoItem,View view){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(infoItem.getId());
		if(li != null && li.mProvider != null){
			Collection<LaunchInfoItemIntercepter> cs = getIdPlugins(infoItem.getId(), LaunchInfoItemIntercepter.class);
			for(LaunchInfoItemIntercepter f:cs){
				if(f.onInterceptLaunchInfoItem(infoItem, li.mProvider)){
					return;
				}
			}
			li.mProvider.onLaunch(li,infoItem,view,this);
		}
	}
	
	public interface InfoItemLaunchProvider{
		public void onLaunch(InfoItemLaunchInfo li,InfoItem infoItem,View view,FillActivity activity);
	}
	
	/**
	 * Opens a picker activity for a result. The optional bundle is added first, then "id" is set
	 * to the title or the row name and "data" to the current value, so those two keys override the
	 * same keys in the bundle.
	 */
	static public class LaunchActivityInfoItemLaunchProvider implements InfoItemLaunchProvider{
	
		protected Class<? extends Activity> mClazz;
		protected String mTitle;
		protected Bundle mBundle;
		
		public LaunchActivityInfoItemLaunchProvider(Class<? extends Activity> clazz) {
			mClazz = clazz;
		}

		@Override
		public void onLaunch(InfoItemLaunchInfo li, InfoItem infoItem, View view, FillActivity activity) {
			// Rows that report they cannot be clicked open nothing.
			if(infoItem.canClick()){
				Intent i = new Intent(activity, mClazz);
				if(mBundle != null){
					i.putExtras(mBundle);
				}
				if(TextUtils.isEmpty(mTitle)){
					i.putExtra("id", infoItem.mName);
				}else{
					i.putExtra("id", mTitle);
				}
				if(li.mFindResult != null ){
					i.putExtra("data", li.mFindResult);
				}
				if(!activity.onInterceptLaunchInfoItem(i,li,infoItem)){
				    onInterceptLaunchIntent(activity,i);
				    
					activity.startActivityForResult(i,li.mRequestCode);
				}
			}
		}
		
		/**
		 * Hook for adjusting the Intent just before it starts; it runs only when no
		 * LaunchActivityInfoItemIntercepter claimed the launch.
		 */
		public void onInterceptLaunchIntent(FillActivity activity,Intent i){}
		
		public LaunchActivityInfoItemLaunchProvider setTitle(String title) {
			mTitle = title;
			return this;
		}

		public LaunchActivityInfoItemLaunchProvider setBundle(Bundle b) {
			mBundle = b;
			return this;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave the field unchanged.
		if(resultCode == RESULT_OK){
			Iterator<Entry<String, InfoItemLaunchInfo>> iterator = mMapIdToLaunchInfo.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<String, InfoItemLaunchInfo> e = iterator.next();
				InfoItemLaunchInfo li = e.getValue();
				// Only the first field with this request code is handled. If one of its handlers
				// claims the result, the default extraction and check are skipped.
				if(li.mRequestCode == requestCode){
					Collection<LaunchActivityResultHandler> cs = getIdPlugins(e.getKey(), LaunchActivityResultHandler.class);
					for(LaunchActivityResultHandler f:cs){
						if(f.onLaunchActivityResult(data)){
							return;
						}
					}
					DataContext fr = WUtils.getReturnFindResult(data);
					// The value is stored and shown as a choice, and then the buttons are
					// re-checked.
					setDataContextFromChoose(e.getKey(), fr);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Starts from onInitCheckInfoItemEmpty, then lets any EmptyCheckDataPlugin disable, then
	 * disables if any required field checks as empty. Example: required A is filled but required B
	 * is null, so the result is disabled. The outcome is recorded, applied to every tracked tab
	 * button, and passed to the end plugins.
	 */
	public final void checkInfoItemEmpty(){
		boolean bEnable = onInitCheckInfoItemEmpty();
		if(bEnable){
			Collection<EmptyCheckDataPlugin> emptyPlugins = getPlugins(EmptyCheckDataPlugin.class);
			for(EmptyCheckDataPlugin p : emptyPlugins) {
				if(p.onCheckDataEmpty()) {
					bEnable = false;
					break;
				}
			}
			if(bEnable){
				for(InfoItemLaunchInfo li:mMapIdToLaunchInfo.values()){
					if(!li.mCanEmpty && checkEmpty(li.mId,li.mFindResult)){
						bEnable = false;
						break;
					}
				}
			}
		}
		mIsInfoItemEmptyChecked = true;
		mIsCurrentCheckEmptyTabBtnEnable = bEnable;
		for(String tabText:mCheckInfoItemEmptyTabBtnTextIds.values()){
			mTabButtonAdapter.setEnableItem(tabText, bEnable);
		}
		// The save-draft button follows its own rule and is updated only when it exists.
		if(mTabButtonAdapter.findTabButtonInfo(R.string.save_draft) != null){
			mTabButtonAdapter.setEnableItem(R.string.save_draft, onCheckDraftEnable());
		}
		Collection<CheckInfoItemEmptyEndPlugin> handlers = getPlugins(CheckInfoItemEmptyEndPlugin.class);
		for(CheckInfoItemEmptyEndPlugin h:handlers){
			h.onHandleCheckInfoItemEmptyEnd(bEnable);
		}
	}
	
	public boolean checkEmpty(String id) {
		InfoItemLaunchInfo li = getInfoItemLaunchInfo(id);
		// An unregistered id is reported as not empty.
		return li == null?false:checkEmpty(id, li.mFindResult);
	}
	
	/**
	 * Intercepters can force "not empty". Otherwise, if the id has its own checkers, it is empty
	 * only when at least one says so. Example: checkers returning false then true give true, and a
	 * single checker returning false gives false even for a null value. Ids without checkers use
	 * the default null-or-blank showString test.
	 */
	public boolean checkEmpty(String id,DataContext fr) {
		Collection<InfoItemEmptyCheckInterceterPlugin> ps = getPlugins(InfoItemEmptyCheckInterceterPlugin.class);
		for(InfoItemEmptyCheckInterceterPlugin p : ps){
			if(p.onInterceptCheckEmpty(id)){
				return false;
			}
		}
		boolean bCheck = false;
		Collection<InfoItemEmptyCheckPlugin> cs = getIdPlugins(id, InfoItemEmptyCheckPlugin.class);
		for(InfoItemEmptyCheckPlugin ec:cs){
			bCheck = true;
			if(ec.onCheckEmpty(this,fr)){
				return true;
			}
		}
		return bCheck ? false : defaultEmptyChecker.onCheckEmpty(this,fr);
	}
	
	public final boolean isInfoItemEmptyChecked() {
		return mIsInfoItemEmptyChecked;
	}
	
	public final boolean isCurrentCheckEmptyTabBtnEnable() {
		return mIsCurrentCheckEmptyTabBtnEnable;
	}
	
	public void addSubmitInfoDialogItem(InfoItem ii) {
		// Null items are ignored; the same item added twice appears twice.
		if(ii != null) {
			if(mSubmitInfoDialogItems == null) {
				mSubmitInfoDialogItems = new ArrayList<InfoItem>();
			}
			mSubmitInfoDialogItems.add(ii);
		}
	}
	
	public void removeSubmitInfoDialogItem(InfoItem ii) {
		if(ii != null && mSubmitInfoDialogItems != null) {
			mSubmitInfoDialogItems.remove(ii);
		}
	}
	
	public void removeSubmitInfoDialogItemById(String id){
		if(mSubmitInfoDialogItems != null){
			// Removes only the first item with that id; the break also ends the loop right after
			// the list has changed.
			for(InfoItem ii:mSubmitInfoDialogItems){
				if(ii.getId().equals(id)){
					mSubmitInfoDialogItems.remove(ii);
					break;
				}
			}
		}
	}
	
	public Collection<InfoItem> getSubmitInfoDialogItems() {
		// Callers get a read-only view, so changes go through the add and remove methods.
		return mSubmitInfoDialogItems == null ? Collections.<InfoItem>emptyList() 
				: Collections.unmodifiableList(mSubmitInfoDialogItems);
	}
	
	public boolean hasFillItem(int id){
		return hasFillItem(getString(id));
	}
	
	public boolean hasFillItem(String id){
		return mMapIdToLaunchInfo.containsKey(id);
	}
	
	/**
	 * True if any registered id starts with the resource string.
	 */
	public boolean hasFillItemStartWith(int idPrefix){
		boolean b = false;
		String startWith = getString(idPrefix);
		for(String s:mMapIdToLaunchInfo.keySet()){
			if(s.startsWith(startWith)){
				b = true;
				break;
			}
		}
		return b;
	}
	
	public InfoItemLaunchInfo getInfoItemLaunchInfo(int resId){
		return mMapIdToLaunchInfo.get(getString(resId));
	}
	
	public InfoItemLaunchInfo getInfoItemLaunchInfo(String id){
		return mMapIdToLaunchInfo.get(id);
	}
	
	public int getInfoItemLaunchInfoRequestCode(int resId){
		return getInfoItemLaunchInfoRequestCode(getString(resId));
	}
	
	public int getInfoItemLaunchInfoRequestCode(String id){
		InfoItemLaunchInfo li = getInfoItemLaunchInfo(id);
		// Returns 0 for an unknown id.
		return li == null?0:li.getRequestCode();
	}
	
	public DataContext getDataContext(String id){
		InfoItemLaunchInfo li = mMapIdToLaunchInfo.get(id);
		return li == null?null:li.mFindResult;
	}
	
	public DataContext getFindResult(int resId){
		return getFindResult(getString(resId));
	}
	
	public DataContext getFindResult(String id){
		return getDataContext(id);
	}
	
	public String getFindResultId(int resId){
		DataContext fr = getFindResult(resId);
		// These getters return "" when the field has no value.
		return fr == null?"":fr.getId();
	}
	
	public String getFindResultId(String id){
		DataContext fr = getFindResult(id);
		return fr == null?"":fr.getId();
	}
	
	public String getFindResultShowString(int resId){
		DataContext fr = getFindResult(resId);
		return fr == null?"":fr.showString;
	}
	
	public String getFindResultShowString(String id){
		DataContext fr = getFindResult(id);
		return fr == null?"":fr.showString;
	}

	/**
	 * Returning false disables the checked buttons without examining any field.
	 */
	protected boolean onInitCheckInfoItemEmpty() {
		return true;
	}
	
	/**
	 * The map is new, but its values are the live DataContext objects; fields without a value are
	 * left out.
	 */
	protected HashMap<String, DataContext> buildCurrentFindResultData(){
		HashMap<String, DataContext> mapData = new HashMap<String, DataContext>();
		for(Entry<String, InfoItemLaunchInfo> e:mMapIdToLaunchInfo.entrySet()){
			InfoItemLaunchInfo li = e.getValue();
			if(li.mFindResult != null){
				mapData.put(e.getKey(), li.mFindResult);
			}
		}
		return mapData;
	}
	
	/**
	 * True when every entry checks as empty, which includes an empty map.
	 */
	public boolean isFindResultsEmpty(HashMap<String, DataContext> findResults) {
		boolean b = true;
		for(Entry<String, DataContext> e:findResults.entrySet()){
			if(!checkEmpty(e.getKey(), e.getValue())){
				b = false;
				break;
			}
		}
		return b;
	}

	@Override
	public void onXBackPressed() {
		// Leaves directly unless some plugin asks for the confirmation dialog first.
		if(onCheckShowSureCancelFillDialog()){
			showSureCancelFillDialog();
		}else{
			super.onXBackPressed();
		}
	}
	
	protected boolean onCheckShowSureCancelFillDialog(){
		boolean b = false;
		Collection<CheckShowCancelFillDialogPlugin> cs = getPlugins(CheckShowCancelFillDialogPlugin.class);
		for(CheckShowCancelFillDialogPlugin c:cs){
			if(c.onCheckShowCancelFillDialog()){
				b = true;
				break;
			}
		}
		return b;
	}
	
	protected void showSureCancelFillDialog(){
		// Confirming with yes finishes the activity; the message depends on whether a record is
		// being edited.
		showYesNoDialog(R.string.yes, R.string.no, 
				isModify()?R.string.dialog_cancel_modify_msg:R.string.dialog_cancel_fill_msg, 
				new FinishActivityPositiveButtonDialogClickListener(this));
	}
	
	/**
	 * A screen counts as editing when its Intent carries an "id" or "data" extra.
	 */
	public boolean isModify(){
		return getIntent().hasExtra("id") || getIntent().hasExtra("data");
	}
	
	/**
	 * Plugins are asked first. If none reports a change, each current value is compared with the
	 * baseline from buildInitFindResultData. A field with no baseline counts as changed only when
	 * its new id is non-empty, so an empty picker result is not a change. Otherwise equals
	 * decides. Before the baseline exists, only plugins can report a change.
	 */
	protected boolean onCheckFillChange(){
		boolean bChange = false;
		Collection<CheckFillChangePlugin> cs = getPlugins(CheckFillChangePlugin.class);
		for(CheckFillChangePlugin c:cs){
			if(c.onCheckFillChange()){
				bChange = true;
				break;
			}
		}
		if(!bChange && mInitFindResultData != null){
			HashMap<String, DataContext> mapData = buildCurrentFindResultData();
			Iterator<Entry<String, DataContext>> iterator = mapData.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<String, DataContext> e = iterator.next();
				String key = e.getKey();
				DataContext value = e.getValue();
				DataContext prevFR = mInitFindResultData.get(key);
				if(value == null){
					if(prevFR != null){
						if(!TextUtils.isEmpty(prevFR.getId())){
							bChange = true;
							break;
						}
					}
				}else {
					if(prevFR == null){
						if(!TextUtils.isEmpty(value.getId())){
							bChange = true;
							break;
						}
					}else if(!value.equals(prevFR)){
						bChange = true;
						break;
					}
				}
			}
		}
		return bChange;
	}
	
	public Serializable onInitObjectToFindResult(){
		return getModifyDataOrDraft();
	}
	
	/**
	 * Modify data under "data" takes priority over a draft under "draft".
	 */
	public Serializable getModifyDataOrDraft(){
		Serializable s = getIntent().getSerializableExtra("data");
		if(s == null){
			s = getIntent().getSerializableExtra("draft");
		}
		return s;
	}
	
	/**
	 * Null providers are ignored in both overloads.
	 */
	public final void registerInfoItemIdToHttpConvertProvider(int resId,FillDataContextHttpValueProvider p){
		if(p != null){
			registerInfoItemIdToHttpConvertProvider(getString(resId), p);
		}
	}
	
	public final void registerInfoItemIdToHttpConvertProvider(String id,FillDataContextHttpValueProvider p){
		if(p != null){
			registerIdPlugin(id, p);
		}
	}
	
	/**
	 * In offline mode every field's normal and offline providers run and no token is sent. Online,
	 * new records get the token, and then the normal providers run. Plugins registered through
	 * WUtils then adjust the map, and a new record gets the current location unless a "lat" key is
	 * already present. onBuildHttpValues runs last.
	 */
	public final HashMap<String, String> buildHttpValuesByFillProvider(){
		Propertys p = new Propertys();
		boolean bModify = isModify(); 
		if(isBuildingOffline()){
			for(Entry<String, InfoItemLaunchInfo> e:mMapIdToLaunchInfo.entrySet()){
				String id = e.getKey();
				InfoItemLaunchInfo li = e.getValue();
				buildHttpValues(id, li, p);
				if(li.mFindResult != null){
					Collection<OfflineHttpValueProvider> ps = getIdPlugins(id, OfflineHttpValueProvider.class);
					for(OfflineHttpValueProvider hp:ps){
						hp.onBuildOfflineHttpValue(id, li.mFindResult, p);
					}
				}
			}
		}else{
			if(!bModify && mFillToken > 0){
				p.put("token", mFillToken);
			}
			for(Entry<String, InfoItemLaunchInfo> e:mMapIdToLaunchInfo.entrySet()){
				buildHttpValues(e.getKey(), e.getValue(), p);
			}
		}
		
		HashMap<String, String> values = p.toMap();
		WUtils.buildHttpValuesByPlugin(this,values);
		
		// Example: if a provider already wrote "lat", the current location is not added.
		if(!bModify && !values.containsKey("lat")){
			WUtils.locationToMapValues(getCurrentLocation(), values);
		}
		onBuildHttpValues(values);
		
		return values;
	}
	
	protected void onBuildHttpValues(HashMap<String,String> values){}

	public void buildHttpValues(String id,Propertys p){
		InfoItemLaunchInfo li = getInfoItemLaunchInfo(id);
		buildHttpValues(id, li, p);
	}
	
	/**
	 * Each provider of the id is asked in turn; the id is expected to be registered, because li is
	 * read once for every provider found.
	 */
	public void buildHttpValues(String id,InfoItemLaunchInfo li,Propertys p){
		Collection<FillDataContextHttpValueProvider> cs = getIdPlugins(id, FillDataContextHttpValueProvider.class);
		for(FillDataContextHttpValueProvider c:cs){
			DataContext result = li.mFindResult;
			if(result != null && !onInterceptBuildHttpValues(id, c, result, p)){
				c.onBuildFillHttpValue(id, result, p);
			}
		}
	}
	
	protected boolean onInterceptBuildHttpValues(String itemId,FillDataContextHttpValueProvider provider,DataContext result,Propertys propertys){
		for(FillFindResultToHttpValueProviderIntercepterPlugin p:
			getPlugins(FillFindResultToHttpValueProviderIntercepterPlugin.class)){
			if(p.onInterceptBuildHttpValue(itemId, provider, result, propertys)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks the per-id LaunchActivityInfoItemIntercepter plugins in order and returns true at the
	 * first one that claims the launch.
	 */
	public boolean onInterceptLaunchInfoItem(Intent i, InfoItemLaunchInfo li,InfoItem infoitem) {
		Collection<LaunchActivityInfoItemIntercepter> c = getIdPlugins(infoitem.getId(), LaunchActivityInfoItemIntercepter.class);
		if(c != null){
			for(LaunchActivityInfoItemIntercepter inter:c){
				if(inter.onInterceptLaunchActivityInfoItem(i, li, infoitem)){
					return true;
				}
			}
		}
		return false;
	}
	
	public final void pushEventRefreshInfoItem(int infoItemId,int eventCode,Object...params){
		pushEventRefreshInfoItem(getString(infoItemId), eventCode, params);
	}
	
	public final void pushEventRefreshInfoItem(String infoItemId,int eventCode,Object...params){
		// The numeric code is sent as its decimal string; for example, 12 becomes "12".
		pushEventRefreshInfoItem(infoItemId, String.valueOf(eventCode), params);
	}
	
	/**
	 * Marks the row as refreshing and pushes the event without a progress dialog. Removing the
	 * event first and then putting the id keeps the map one-to-one, so each id has at most one
	 * pending event and the newest one wins.
	 */
	public final void pushEventRefreshInfoItem(String infoItemId,String code,Object...params){
		InfoItem item = findInfoItem(infoItemId);
		if(item != null){
			item.isRefresh(true);
			notifyInfoItemChanged(infoItemId);
		}
		Event e = pushEventNoProgress(code, params);
		mMapRefreshInfoItemIdToEvent.removeValue(e);
		mMapRefreshInfoItemIdToEvent.put(infoItemId, e);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Custom-fields result: the dismiss is posted to run later on the UI thread, the list is
		// shown again, and a failed request loads a null group, which gives no custom fields.
		if(code == CustomFieldsManager.getEventCode()){
			post(new Runnable() {
				
				@Override
				public void run() {
					dismissXProgressDialog();
				}
			});
			CustomFieldsGroup group = null;
			if(event.isSuccess()){
				group = event.findReturnParam(CustomFieldsGroup.class);
			}
			getEndlessAdapter().setVisible(true);
			loadCustomFields(group);
		}else{
			// Only events registered through pushEventRefreshInfoItem map to a field; for such an
			// event the row stops refreshing, the handlers run, and the buttons are re-checked.
			String itemId = mMapRefreshInfoItemIdToEvent.removeValue(event);
			if(!TextUtils.isEmpty(itemId)){
				InfoItem item = findInfoItem(itemId);
				if(item != null){
					item.isRefresh(false);
					notifyInfoItemChanged(itemId);
				}
				onRefreshInfoItemEventFinish(event,itemId);
				checkInfoItemEmpty();
			}
		}
	}
	
	/**
	 * Builds the custom-field rows from the group; a null group gives an empty list.
	 */
	public final void loadCustomFields(CustomFieldsGroup group){
		mCustomFieldsGroup = group;
		loadCustomFields(getCustomFields());
	}

	@Override
	protected final void onLoadCustomFieldsEnd(List<CustomFields> lcf) {
		setDraftOrModifyData();
	}
	
	public List<CustomFields> getCustomFields(){
		return mCustomFieldsGroup==null ? Collections.<CustomFields>emptyList() 
				: mCustomFieldsGroup.mCustomFields==null ? Collections.<CustomFields>emptyList() 
				: mCustomFieldsGroup.mCustomFields;
	}
	
	public List<CustomFields> getSubCustomFields(){
		return mCustomFieldsGroup==null ? Collections.<CustomFields>emptyList() 
				: mCustomFieldsGroup.mSubCustomFields==null ? Collections.<CustomFields>emptyList() 
				: mCustomFieldsGroup.mSubCustomFields;
	}
	
	/**
	 * Runs onInitValue and the InitValuePlugins, then applies either the modify or draft object
	 * or, when there is none, Intent default_values, whose ids are also excluded from drafts. The
	 * baseline is captured after that, so loaded values do not count as user changes, and then the
	 * buttons are re-checked.
	 */
	public void setDraftOrModifyData(){
		Serializable s = onInitObjectToFindResult();
		onInitValue();
		for(InitValuePlugin p : getPlugins(InitValuePlugin.class)) {
			p.onInitValue();
		}
		if(s == null){
			@SuppressWarnings("unchecked")
			HashMap<String, DataContext> map = (HashMap<String, DataContext>) getIntent().getSerializableExtra("default_values");
			if(map != null){
				for(Entry<String, DataContext> e:map.entrySet()){
					addIgoneDraftId(e.getKey());
					setDataContextUpdateUI(e.getKey(), e.getValue());
				}
			}
		}else{
			mIsSetFindResultFromDraftOrModify = true;
			onSetDraftOrModifyData(s);
			mIsSetFindResultFromDraftOrModify = false;
		}
		buildInitFindResultData();
		checkInfoItemEmpty();
	}
	
	public final boolean isSetFindResultFromDraftOrModify() {
		return mIsSetFindResultFromDraftOrModify;
	}

	protected void onInitValue(){}
	
	/**
	 * Only BaseItem objects are applied; other types are ignored unless a subclass overrides this
	 * method.
	 */
	protected void onSetDraftOrModifyData(Serializable s){
		if (s instanceof BaseItem) {
			BaseItem roj = (BaseItem) s;
			setFieldsItemValues(roj);
			for(SetModifyOrDraftDataPlugin p : getPlugins(SetModifyOrDraftDataPlugin.class)){
				p.onSetModifyOrDraftData(roj);
			}
			if(isUseCustomFields()){
				setCustomFieldsValue(roj.ext_field);
			}
		}
	}
	
	public boolean hasSubCustomFields() {
		return !WUtils.isCollectionEmpty(getSubCustomFields());
	}
	
	/**
	 * Uses a listener that puts custom-field rows into the section adapter.
	 */
	public void setUseCustomFields(){
	    setUseCustomFields(new FillCustomFieldsListener(this, mSectionAdapter));
	}
	
	@Override
	public void updateItem(String id,DataContext dc){
		setDataContextUpdateUI(id, dc);
	}
	
	@Override
	public void updateItem(InfoItem ii){
		notifyInfoItemChanged(ii.getId());
	}
	
	@Override
	public ItemUIType getItemUIType() {
		return ItemUIType.Fill;
	}

	@Override
	public boolean isFill() {
		return true;
	}

	@Override
	public void onBuildFieldsItem(FieldsItem fieldsItem,InfoItemAdapter infoItemAdapter) {
		fieldsItem.buildFillItem(this, infoItemAdapter);
	}
	
	/**
	 * Stores copies, so later in-place edits to the live values do not alter the baseline used by
	 * onCheckFillChange.
	 */
	public void buildInitFindResultData(){
		HashMap<String, DataContext> mapData = buildCurrentFindResultData();
		if(mInitFindResultData == null){
			mInitFindResultData = new HashMap<String, DataContext>();
		}else{
			mInitFindResultData.clear();
		}
		for(Entry<String, DataContext> e:mapData.entrySet()){
			mInitFindResultData.put(e.getKey(), e.getValue().copy());
		}
	}

	/**
	 * Runs every per-id handler for the finished refresh event.
	 */
	protected void onRefreshInfoItemEventFinish(Event event, String itemId) {
		Collection<RefreshInfoItemEventFinishHandler> cs = getIdPlugins(itemId, RefreshInfoItemEventFinishHandler.class);
		if(cs != null){
			for(RefreshInfoItemEventFinishHandler c:cs){
				c.onHandleRefreshInfoItemEventFinish(event,itemId);
			}
			return;
		}
	}

	@Override
	public void requestLocate() {
		// Editing screens do not request a location, set mNeedLocation, notify plugins or show the
		// Wi-Fi tip.
		super.requestLocate();
		if(!isModify()){
			mNeedLocation = true;
			Collection<GetLocationPlugin> cs = getPlugins(GetLocationPlugin.class);
			for(GetLocationPlugin c:cs){
				c.onRequestLocate();
			}
			
			if(mWifiTipsAdapter != null){
				mWifiTipsAdapter.setIsShow(!WUtils.isWifiEnabled());
			}
		}
	}
	
	@Override
	protected boolean onPreTabButtonDoneClicked() {
		boolean b = false;
		if(super.onPreTabButtonDoneClicked()){
			if(mNeedLocation){
				b = !checkCurrentLocationIsMock();
			}else{
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * Shows the mock-location dialog and returns true only when a current location exists and is
	 * mocked; with no location it returns false.
	 */
	public boolean checkCurrentLocationIsMock(){
		boolean b = false;
		if(mCurrentLocation != null && XLocationManager.isMockLocation(mCurrentLocation)){
			WUtils.showMockLocationDialog(this);
			b = true;
		}
		return b;
	}

	@Override
	public final void onGetLocationFinished(XLocation location, boolean bSuccess) {
		super.onGetLocationFinished(location, bSuccess);
		if(bSuccess){
			mCurrentLocation = location;
			mLocationDesc = XLocationManager.getLocationDesc(location);
			mLocationLat = location.getLatitude();
			mLocationLng = location.getLongitude();
		}
		Collection<GetLocationPlugin> cs = getPlugins(GetLocationPlugin.class);
		for(GetLocationPlugin c:cs){
			c.onGetLocationFinished(location, bSuccess);
		}
		onGetLocationed(location, bSuccess);
	}
	
	protected void onGetLocationed(XLocation location, boolean bSuccess){}
	
	public String getLocationDesc(){
		return mLocationDesc;
	}
	
	public XLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * Replaces only mCurrentLocation; the stored latitude, longitude and description stay as they
	 * were.
	 */
	protected void setCurrentLocationvalues(HashMap<String, String> values){
		mCurrentLocation = WUtils.mapValuesToLocation(values);
	}
	
	public double getCurrentLat(){
		return mLocationLat;
	}
	
	public double getCurrentLng(){
		return mLocationLng;
	}
	
	public String getCurrentLocationDesc() {
		return mLocationDesc;
	}
	
	/**
	 * Asks the per-id LaunchInfoItemPreConditionHandlers whether they handle the needed id and
	 * stops at the first one that does.
	 */
	public final boolean handleLaunchInfoItemPreCondition(String id,String needId){
		boolean b = false;
		Collection<LaunchInfoItemPreConditionHandler> cs = 
				getIdPlugins(id, LaunchInfoItemPreConditionHandler.class);
		for(LaunchInfoItemPreConditionHandler c:cs){
			if(c.onHandleLaunchInfoItemPreCondition(needId)){
				b = true;
				break;
			}
		}
		return b;
	}
	
	public final void addIgoneDraftId(int resId){
		addIgoneDraftId(getString(resId));
	}
	
	/**
	 * The map is created on first use; adding an id twice has no further effect.
	 */
	public final void addIgoneDraftId(String id){
		if(mMapIgoneDraftIds == null){
			mMapIgoneDraftIds = new HashMap<String, String>();
		}
		mMapIgoneDraftIds.put(id, id);
	}
	
	public final boolean isIgoneDraftId(String id){
		return mMapIgoneDraftIds == null?false:mMapIgoneDraftIds.containsKey(id);
	}
	
	/**
	 * Returns a copy, so callers may remove fields while iterating over it.
	 */
	public Collection<String> getFillItemIds(){
		return new ArrayList<String>(mMapIdToLaunchInfo.keySet());
	}
	
	/**
	 * Created on first use from plugins or the function configuration, unless one was set.
	 */
	public DraftHandler getDraftHandler() {
		if(mDraftHandler == null) {
			mDraftHandler = onCreateDraftHandler();
		}
		return mDraftHandler;	
	}
	
	/**
	 * An empty id is replaced by buildOfflineValueId. The building flag is reset even on failure,
	 * but the draft class and id stay set after the call.
	 */
	public final HashMap<String,String> buildDraftValues(Class<?> clazz,String id){
		mIsBuildingDraft = true;
		try{
			mBuildingDraftClass = clazz;
			mBuildingDraftId = TextUtils.isEmpty(id)?buildOfflineValueId():id;
			return buildOfflineHttpValues();
		}finally{
			mIsBuildingDraft = false;
		}
	}
	
	/**
	 * Looks up the draft class in this screen's function configuration.
	 */
	public Class<?> getDraftClass(){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getDraftClass();
	}
	
	public boolean isBuildingDraft(){
		return mIsBuildingDraft;
	}
	
	public Class<?> getBuildingDraftClass(){
		return mBuildingDraftClass;
	}
	
	public String getBuildingDraftId(){
		return mBuildingDraftId;
	}
	
	public boolean isBuildingOffline(){
		return mIsBuildingOffline;
	}
	
	public int getBizType(){
		return 0;
	}
	
	public void onOfflineSaveSuccessDialogBtnClicked(){
		finish();
	}

	public Object generateOfflineTag() {
		return this;
	}
	
	/**
	 * Each save gets a fresh id from buildOfflineValueId before onSaveOfflineUploadData builds the
	 * values; the saving flag is reset even if the save throws.
	 */
	public final void requestSaveOfflineUploadData() {
		mIsSavingOffline = true;
		try{
			mBuildingDraftId = buildOfflineValueId();
			onSaveOfflineUploadData();
		}finally{
			mIsSavingOffline = false;
		}
	}
	
	public boolean isSavingOffline() {
		return mIsSavingOffline;
	}
	
	/**
	 * When editing, the record's own id is reused, so the offline entry refers to the same record.
	 */
	public final String buildOfflineValueId(){
		String id = getOfflineDataId();
		if(TextUtils.isEmpty(id)){
			// no id from the modified data: use the current time in seconds
			id = String.valueOf(XApplication.getFixSystemTime() / 1000);
		}
		return id;
	}
	
	/**
	 * Saves under the parent function id, tagged with the value from generateOfflineTag.
	 */
	public void onSaveOfflineUploadData() {
		HashMap<String, String> values = buildOfflineHttpValues();
		OfflineManager.getInstance().saveUploadData(getParentFunId(), values, generateOfflineTag());
	}
	
	public final String getCustomFieldsFunId(){
	    return WUtils.getFunId(this);
	}
	
	public final String getParentFunId(){
		return WUtils.getParentFunId(this);
	}

	/**
	 * The first plugin returning a handler wins; otherwise the function configuration creates one.
	 */
	public DraftHandler onCreateDraftHandler() {
		Collection<DraftHandlerCreateActivityPlugin> cs = getPlugins(DraftHandlerCreateActivityPlugin.class);
		for(DraftHandlerCreateActivityPlugin c: cs) {
			DraftHandler dh = c.onCreateDraftHandler();
			if(dh != null) {
				return dh;
			}
		}
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		DraftHandler dh = fc.createDraftHandler();
		return dh;
	}
	
	public static class DefaultEmptyChecker 
			implements InfoItemEmptyCheckPlugin{
	
		@Override
		public boolean onCheckEmpty(FillActivity activity, DataContext fr) {
			// A field is empty when it has no value or its showString is null or blank.
			return fr == null || TextUtils.isEmpty(fr.showString);
		}
	
	}

	/**
	 * Setting mIsBuildingOffline switches buildHttpValuesByFillProvider to its offline branch. An
	 * existing draft id is reused. "id" and "time" are written after the providers run, so they
	 * override any keys of the same name.
	 */
	public final HashMap<String, String> buildOfflineHttpValues(){
		mIsBuildingOffline = true;
		try{
			if(TextUtils.isEmpty(mBuildingDraftId)){
				mBuildingDraftId = buildOfflineValueId();
			}
			
			HashMap<String, String> values = buildHttpValuesByFillProvider();
			values.put("id", mBuildingDraftId);
			values.put("time", String.valueOf(XApplication.getFixSystemTime() / 1000));
			onBuildOfflineHttpValues(values);
			return values;
		}finally{
			mIsBuildingOffline = false;
		}
	}
	
	public void onBuildOfflineHttpValues(HashMap<String, String> values){}
	
	public String getBuildingOfflineDataId(){
		return mBuildingDraftId;
	}
	
	/**
	 * Reads the modify object from "data"; without one, the id is "" and callers fall back to a
	 * time-based id.
	 */
	public String getOfflineDataId(){
		IDObject ido = (IDObject) getIntent().getSerializableExtra("data");
		return ido == null?"":ido.getId();
	}
	
	/**
	 * Ignored while the activity is finishing or a progress dialog is showing; a mock location
	 * stops the submit after its dialog is shown.
	 */
	public void requestSubmit() {
		if(isFinishing() || isXProgressDialogShowing()){
			return;
		}
		if(!checkCurrentLocationIsMock()){
			continueSubmit(null);
		}
	}
	
	/**
	 * Resumes after the given intercepter. Example with intercepters A, B and C:
	 * continueSubmit(null) asks A, B and C in turn, and if B returns true nothing is sent. A later
	 * continueSubmit(B) skips A and B, asks only C, and then submits.
	 */
	public void continueSubmit(SubmitIntercepter curIntercepter) {
		Collection<SubmitIntercepter> cs = getPlugins(SubmitIntercepter.class);
		boolean bFind = curIntercepter == null;
		for(SubmitIntercepter c:cs){
			if(curIntercepter == c){
				bFind = true;
			}else if(bFind && c.onInterceptSubmit()){
				return;
			}
		}
		submit();
	}
	
	/**
	 * Editing screens push the modify event; all others push the add event. Both build the values
	 * at the moment of pushing.
	 */
	protected void submit(){
		if(isModify()){
			pushModifyEvent();
		}else{
			pushAddEvent();
		}
	}
	
	protected void pushAddEvent(){
		if(!TextUtils.isEmpty(mFillEventCode)){
			pushEventSuccessFinish(mFillEventCode,R.string.toast_add_success,buildHttpValuesByFillProvider());
		}
	}
	
	protected void pushModifyEvent(){
		if(!TextUtils.isEmpty(mFillEventCode)){
			pushEventSuccessFinish(mFillEventCode,R.string.toast_modify_success,buildHttpValuesByFillProvider());
		}
	}

	
	@Override
	public void onWifiChange(boolean isConnected) {
		if(mWifiTipsAdapter != null){
			mWifiTipsAdapter.setIsShow(mNeedLocation && !WUtils.isWifiEnabled());
		}
	}
}

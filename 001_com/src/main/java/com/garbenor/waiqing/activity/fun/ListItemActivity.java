/*
 * Shows an abstract pull-to-refresh list whose adapter stacks up to three sections in order: an
 * optional add row, an optional hideable draft section, and the main item adapter. Plugins may
 * wrap the draft and main adapters. onCreate dereferences mSetAdapter, so onCreateAdapter must
 * already have run. onPostCreate then gathers drafts on a background thread and hands them to the
 * draft adapter on the main thread. Refresh and load-more push one event whose code comes from
 * plugins or the subclass and whose HTTP values come from plugins and filter items. Taps go to the
 * draft fill screen, the offline modify path, or the detail screen.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.NoResultTextProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdaterCreator;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public abstract class ListItemActivity<E> extends PullToRefreshActivity
									implements FindReceiver,LookTypeReceiver, 
											   View.OnClickListener{
	
	/**
	 * getLoadEventCode uses the first of these plugins that returns a non-empty code and falls
	 * back to the subclass's onGetLoadEventCode.
	 */
	public interface GetLoadEventCodeActivityPlugin extends ActivityBasePlugin{
		public String onGetLoadEventCode();
	}
	
	/**
	 * Runs on a background thread; every plugin's non-null result is merged with onLoadDraft's
	 * result before it reaches the draft adapter.
	 */
	public interface LoadDraftActivityPlugin extends ActivityBasePlugin{
		/**
		 * 异步线程加载草稿
		 */
		public Collection<? extends BaseItem> onLoadDraft();
	}
	
	/**
	 * Applied in registration order, each plugin receiving the previous result; the final adapter
	 * is then placed inside a HideableAdapterWrapper.
	 */
	public interface DraftAdapterWrapPlugin extends ActivityBasePlugin{
		public BaseAdapter onWrapDraftAdapter(BaseAdapter adapter);
	}
	
	/**
	 * Chained like the draft wrappers, but mSetAdapter keeps the unwrapped adapter, so replaceAll
	 * and addAll act on the inner one.
	 */
	public interface SetAdapterWrapPlugin extends ActivityBasePlugin{
		public BaseAdapter onWrapSetAdapter(BaseAdapter adapter);
	}
	
	/**
	 * Called on every fill-screen launch, before the subclass's onInitLaunchFillActivityBundle
	 * hook.
	 */
	public interface LaunchFillActivityBundlePlugin extends ActivityBasePlugin{
		public void onHandleLaunchFillActivityBundle(Bundle b);
	}
	
	/**
	 * Called only for draft launches; launchFillActivityClass then also runs the
	 * LaunchFillActivityBundlePlugin hooks on the same bundle.
	 */
	public interface LaunchDraftFillActivityBundlePlugin extends ActivityBasePlugin{
		public void onHandleLaunchDraftFillActivityBundle(Bundle b);
	}
	
	/**
	 * Called in onCreate only when the screen has a title bar; if the title is still empty
	 * afterwards, the function name is used.
	 */
	public interface SetTitlePlugin extends ActivityBasePlugin{
		public void onSetTitle(TextView tvTitle);
	}
	
	/**
	 * One plugin returning false is enough to skip draft loading in onPostCreate.
	 */
	public interface OnDraftPerspectiveActivityPlugin extends ActivityBasePlugin{
		public boolean onCheckUseDraft();
	}
	
	/**
	 * deleteItem tries these in order and stops at the first that returns true.
	 */
	public interface DeleteDataPlugin extends ActivityBasePlugin{
		public boolean onDeleteData(IDObject data);
	}
	
	/**
	 * Intent extra; when true, onCreate hides the add row, provided one was created.
	 */
	public static final String Extra_HideAddBtn = "hide_add_btn";
	
	protected HideableAdapter mAddAdapter;
	
	protected SetBaseAdapter<E> mSetAdapter;
	/**
	 * Null unless a subclass overrides onCreateDraftAdapter, and every draft step checks for that.
	 */
	protected SetBaseAdapter mDraftAdapter;
	/**
	 * The outermost draft wrapper, so updateDraftAdapter can hide the whole draft section, plugin
	 * wrappers included.
	 */
	private HideableAdapterWrapper mDraftHideable;
	
	/**
	 * setLookType falls back to this same default, so the field is never null.
	 */
	protected LookType mLookType = new LookType.MeLookType();
	private NoResultTextProvider mNoResultTextProvider;
	private TabButtonAdapter mTabButtonAdapter;
	private SimpleAdapterEmptyChecker mAdapterEmptyChecker = new SimpleAdapterEmptyChecker();
	/**
	 * Filled on the background thread in loadDraft and empty until then.
	 */
	private List<CustomFields> mDraftCustomFields = Collections.emptyList();
	/**
	 * Set from the custom-fields event listener; it stays null when isListCustomFields is false.
	 */
	private List<CustomFields> mCustomFields;
	
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	/**
	 * Makes filter items get built once, on the first buildHttpValues call.
	 */
	private boolean mFilterItemsCreated;
	
	private AddAdapterCreator mAddAdapterCreator;
	private AdapterUpdaterCreator mAdapterUpdaterCreator;
	
	public void setAdapterUpdaterCreator(AdapterUpdaterCreator<?, ?> auc){
		mAdapterUpdaterCreator = auc;
	}
	
	@SuppressWarnings("unchecked")
	public <Item,Adapter>AdapterUpdaterCreator<Item,Adapter> getAdapterUpdaterCreator(){
		return mAdapterUpdaterCreator;
	}
	
	/**
	 * Drafts get the cached draft fields, and items without values get their own ext_field or an
	 * empty list. An item with values but no ext_field first gets a copy of each list field
	 * definition, with val filled from ext_field_value by field name. The return value is still
	 * the shared mCustomFields list, or an empty list, not those copies.
	 */
	public List<CustomFields> getCustomFields(BaseItem bi){
		List<CustomFields> list;
		if(bi.isDraft()){
			list = mDraftCustomFields;
		}else{
			if(bi.ext_field_value == null){
				if(bi.ext_field == null){
					list = Collections.emptyList();
				}else{
					list = bi.ext_field;
				}
			}else{
				if(WUtils.isCollectionEmpty(bi.ext_field) && mCustomFields != null){
					List<CustomFields> cfs = new ArrayList<CustomFields>();
					for(CustomFields cf : mCustomFields){
						try {
							// Copying through JSON lets each item hold its own val without writing
							// into the shared definitions; a definition that fails to copy is
							// skipped.
							CustomFields temp = new CustomFields(WUtils.itemToJsonObject(cf));
							temp.val = bi.ext_field_value.getStringValue(cf.name);
							cfs.add(temp);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// Stored on the item, so later calls skip the rebuild once ext_field is
					// non-empty.
					bi.ext_field = cfs;
				}
				list = mCustomFields == null ? Collections.<CustomFields>emptyList() : mCustomFields;
			}
		}
		return list;
	}
	
	/**
	 * True only when the activity is hosted inside a parent, such as a tab container;
	 * buildHttpValues builds filter items only then.
	 */
	public boolean useFilterItem(){
		return getParent() != null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The checker is attached before any adapters are added to it, so the later
		// addCheckAdapter calls feed this same instance.
		mPullToRefreshPlugin.setAdapterEmptyChecker(mAdapterEmptyChecker);
		
		// mAddAdapter is null when there is no creator and getAddAdapterText is empty, hence the
		// check.
		if(mAddAdapter != null && getIntent().getBooleanExtra(Extra_HideAddBtn, false)){
			mAddAdapter.setIsShow(false);
		}
		updateAddAdapter();
		if(getBaseScreen().hasTitle()){
			for(SetTitlePlugin p : getPlugins(SetTitlePlugin.class)){
				p.onSetTitle(mTextViewTitle);
			}
			if(TextUtils.isEmpty(mTextViewTitle.getText())){	//Activity没有设置标题，取功能的名称
				mTextViewTitle.setText(FunUtils.getFunName(this));
			}
		}else{	//没有标题栏时去掉顶部边距
			WUtils.setViewMarginTop(getRefreshView(), 0);
		}
		
		// With no find results passed, draft visibility depends only on whether the look type
		// includes the current user.
		updateDraftAdapter(null);
		
		// Lets the pull-to-refresh plugin re-check its no-result state whenever the item set
		// changes.
		mSetAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		mAdapterEmptyChecker.addCheckAdapter(mSetAdapter);

		if ((mSetAdapter instanceof  SimpleItemAdapter)) {
			((SimpleItemAdapter) mSetAdapter).setActivity(this);
		}

		//草稿箱的回调
		if (mDraftAdapter != null && (mDraftAdapter instanceof  SimpleItemAdapter)) {
			((SimpleItemAdapter) mDraftAdapter).setActivity(this);
		}
		
		// Built last because the default text appends the title set just above.
		setNoResultText(buildNoResultText());
	}

	public SimpleAdapterEmptyChecker getAdapterEmptyChecker() {
		return mAdapterEmptyChecker;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Sections are added in list order: add row, then drafts, then items.
		SectionAdapter sa = new SectionAdapter();
		if((mAddAdapter = onCreateAddAdapter()) != null){
			sa.addSection(mAddAdapter);
		}
		
		mDraftAdapter = onCreateDraftAdapter();
		if(mDraftAdapter != null){
			BaseAdapter adapter = mDraftAdapter;
			for(DraftAdapterWrapPlugin p : getPlugins(DraftAdapterWrapPlugin.class)){
				adapter = p.onWrapDraftAdapter(adapter);
			}
			
			// Registered with the empty checker so visible drafts count as content.
			HideableAdapterWrapper haw = new HideableAdapterWrapper(adapter);
			mAdapterEmptyChecker.addCheckAdapter(haw);
			sa.addSection(mDraftHideable = haw);
		}
		SetBaseAdapter<E> adapter = onCreateSetAdapter();
		BaseAdapter wrapped = adapter;
		// Kept unwrapped before the plugin chain, so event handlers update the real item set.
		mSetAdapter = adapter;
		for(SetAdapterWrapPlugin p : getPlugins(SetAdapterWrapPlugin.class)){
			wrapped = p.onWrapSetAdapter(wrapped);
		}
		sa.addSection(wrapped);
		
		return sa;
	}
	
	protected SetBaseAdapter onCreateDraftAdapter(){
		return null;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Every plugin is still asked, because continue does not leave the loop, but any single
		// false disables drafts.
		if(mDraftAdapter != null){
			boolean bUse = true;
			for(OnDraftPerspectiveActivityPlugin ap : getPlugins(OnDraftPerspectiveActivityPlugin.class)){
				if(!ap.onCheckUseDraft()){
					bUse = false;
					continue;
				}
			}
			if(bUse){
				mDraftAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
				loadDraft();
			}
		}
		
	}
	
	/**
	 * onPreLoadDrafts runs on the calling thread, then drafts are collected in the background. The
	 * result is appended with addAll on the main thread. mDraftAdapter must be non-null.
	 */
	public final void loadDraft(){
		DraftManager.getInstance().onPreLoadDrafts(this, mDraftAdapter);
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				// Written from the background thread before drafts reach the adapter, so
				// getCustomFields sees draft fields once drafts are shown.
				mDraftCustomFields = CustomFieldsManager.getInstance().getCacheCustomFields(WUtils.getFunId(ListItemActivity.this));
				final Collection<? extends BaseItem> drafts = new ArrayList<BaseItem>();
				
				for(LoadDraftActivityPlugin p : getPlugins(LoadDraftActivityPlugin.class)){
					Collection<? extends BaseItem> temps = p.onLoadDraft();
					if(temps != null){
						((Collection<BaseItem>)drafts).addAll(temps);
					}
				}
				
				Collection<? extends BaseItem> appLoadDrafts = onLoadDraft();
				if(appLoadDrafts != null){
					((Collection<BaseItem>)drafts).addAll(appLoadDrafts);
				}
				
				// Posts back so the adapter is only changed on the main thread.
				XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						mDraftAdapter.addAll(drafts);
					}
				});
			}
		});
	}
	
	/**
	 * 在异步线程中调用
	 */
	protected Collection<? extends BaseItem> onLoadDraft(){
		return DraftManager.getInstance().loadDrafts(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// A standalone screen gets the layout with bottom tab buttons, and a hosted one gets the
		// plain pull-to-refresh layout.
		if(getParent() == null){
			ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
		}else{
			ba.mActivityLayoutId = R.layout.pulltorefresh;
		}
	}
	
	@Override
	public boolean isSyncPlugin() {
		return true;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Carries the current look type to whatever activity is started for a result.
		ActivityValueTransfer.addContinueTransValue(this, "look_type", mLookType);
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The registered plugin's listener stores the loaded field definitions in mCustomFields,
		// and the extra parameter adds is_ext_value=1 to requests.
		if(isListCustomFields()){
			registerPlugin(new CustomFieldsPullToRefreshPlugin(new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					CustomFieldsGroup g = event.findReturnParam(CustomFieldsGroup.class);
					mCustomFields = g.mCustomFields;
				}
			}));
			registerPlugin(new SimpleHttpParamActivityPlugin("is_ext_value", "1"));
		}
	}
	
	public boolean isListCustomFields(){
		return false;
	}
	
	@Override
	public void onPullDownToRefresh() {
		// Refresh and load-more send the same event code and values; only their end handlers
		// differ.
		pushEventRefresh(getLoadEventCode(), buildHttpValues());
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(getLoadEventCode(), buildHttpValues());
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// A successful refresh replaces the whole item set; on failure the current items stay.
			mSetAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}
	
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			// A successful load-more appends the returned page to the existing items.
			mSetAdapter.addAll(event.findReturnParam(List.class));
		}
	}
	
	public final String getLoadEventCode(){
		String code;
		for(GetLoadEventCodeActivityPlugin p : getPlugins(GetLoadEventCodeActivityPlugin.class)){
			code = p.onGetLoadEventCode();
			if(!TextUtils.isEmpty(code)){
				return code;
			}
		}
		return onGetLoadEventCode();
	}
	
	public void setNoResultTextProvider(NoResultTextProvider p){
		mNoResultTextProvider = p;
	}
	
	public final CharSequence buildNoResultText(){
		// A provider set with setNoResultTextProvider takes priority over the subclass hook.
		return mNoResultTextProvider != null ? mNoResultTextProvider.onBuildNoResultText(this) : onBuildNoResultText();
	}
	
	/**
	 * Prefixes the title text with the no_result_prefix string. Inside a PerspectiveTabActivity,
	 * the parent screen's title is used instead. If that parent has no screen or title view, this
	 * returns null without falling back to this activity's own title.
	 */
	protected CharSequence onBuildNoResultText(){
		Activity parent = getParent();
		if(parent == null){
			if(mTextViewTitle != null){
				return new StringBuilder(getString(R.string.no_result_prefix)).append(mTextViewTitle.getText()).toString();
			}
		}else{
			if(parent instanceof PerspectiveTabActivity){
				BaseScreen bs = ((PerspectiveTabActivity)parent).getBaseScreen();
				if(bs != null && bs.getTextViewTitle() != null){
					return new StringBuilder(getString(R.string.no_result_prefix)).append(bs.getTextViewTitle().getText()).toString();
				}
			}else
			if(mTextViewTitle != null){
				return new StringBuilder(getString(R.string.no_result_prefix)).append(mTextViewTitle.getText()).toString();
			}
		}
		return null;
	}
	
	public TabButtonAdapter getTabButtonAdapter(){
		// Created lazily on first request, then reused.
		if(mTabButtonAdapter == null){
			mTabButtonAdapter = WUtils.initBottomTabUI(this);
		}
		return mTabButtonAdapter;
	}
	
	/**
	 * Returning null or empty, with no AddAdapterCreator set, means no add row.
	 */
	protected abstract String getAddAdapterText();
	
	public abstract String onGetLoadEventCode();
	
	protected  String getFunctionName(){
		return FunUtils.getFunName(this);
	}
	
	protected abstract SetBaseAdapter<E> onCreateSetAdapter();
	
	/**
	 * 为子类方便创建一个删除函数
	 */
	public void setDeleteClickListener(View v) {
		// The view's tag must hold the IDObject to delete.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteItem((IDObject)v.getTag());
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public void setEditClickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The view's tag must hold an item of type E.
				requestModifyItem((E)v.getTag());
			}
		});
	}
	
	public void deleteItem(IDObject item){
		for(DeleteDataPlugin p : getPlugins(DeleteDataPlugin.class)){
			if(p.onDeleteData(item)){
				break;
			}
		}
	}
	
	public final String getParentFunId(){
		return WUtils.getParentFunId(this);
	}
	
	public Class<E> getItemClass(){
		// Resolves E from the concrete subclass's generic type argument.
		return (Class<E>)SystemUtils.getSingleGenericClass(getClass(), ListItemActivity.class);
	}
	
	public void setAddAdapterCreator(AddAdapterCreator c){
		mAddAdapterCreator = c;
	}
	
	protected HideableAdapter onCreateAddAdapter(){
		// A creator set through setAddAdapterCreator wins; otherwise the add row's fill button is
		// wired to this activity's onClick.
		if(mAddAdapterCreator != null){
			return mAddAdapterCreator.onCreateAddAdapter(this);
		}else{
			String text = getAddAdapterText();
			if(TextUtils.isEmpty(text)){
				return null;
			}
			AddAdapter addAdapter = new AddAdapter(this, text);
			addAdapter.mConvertView.findViewById(R.id.btnFill).setOnClickListener(this);
			return addAdapter;
		}
	}
	
	public HideableAdapter getAddAdapter(){
		return mAddAdapter;
	}
	
	public SetBaseAdapter<E> getSetAdapter(){
		return mSetAdapter;
	}
	
	@Override
	public void onClick(View v) {
		// Only the add row's fill button is handled here.
		if(v.getId() == R.id.btnFill){
			onAddViewClicked();
		}
	}
	
	public SetBaseAdapter getDraftAdapter(){
		return mDraftAdapter;
	}
	
	public LookType getLookType(){
		return mLookType;
	}
	
	protected void onAddViewClicked(){
		launchFillActivityClass();
	}
	
	/**
	 * 启动新建页面
	 */
	public final void launchFillActivityClass(){
		launchFillActivityClass(new Bundle());
	}
	
	public final void launchFillActivityClass(Bundle b){
		Class<?> fillClass = getFillActivityClass();
		// With no fill class configured nothing happens, and the bundle plugins are not run
		// either.
		if(fillClass != null){
			initLaunchFillActivityBundle(b);
			SystemUtils.launchActivity(this, fillClass, b);
		}
	}
	
	public final void initLaunchFillActivityBundle(Bundle b){
		// Plugins run before the subclass hook, so the hook can overwrite plugin entries.
		for(LaunchFillActivityBundlePlugin p : getPlugins(LaunchFillActivityBundlePlugin.class)){
			p.onHandleLaunchFillActivityBundle(b);
		}
		onInitLaunchFillActivityBundle(b);
	}
	
	protected void onInitLaunchFillActivityBundle(Bundle b){}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		E e = (E)item;
		// Launch failures are printed and swallowed so a bad item does not crash the list.
		try{
			if(launchDraftOrOfflineModify(e)){
				return;
			}
			launchDetailActivity(e);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void requestModifyItem(E item){
		if(launchDraftOrOfflineModify(item)){
			return;
		}
		Bundle b = new Bundle();
		// The item must be Serializable; it is passed under the key data.
		b.putSerializable("data", (Serializable)item);
		launchFillActivityClass(b);
	}
	
	/**
	 * 是否是草稿或离线修改，如果是内部处理完毕并返回true
	 */
	public boolean launchDraftOrOfflineModify(E item){
		if(item instanceof BaseItem){
			BaseItem bi = (BaseItem)item;
			if(bi.isDraft()){
				launchDraftFillActivity(bi);
				return true;
			}
		}
		if(WUtils.isOfflineMode(this)){
			String itemId = ((IDObject)item).getId();
			if(!OfflineManager.getInstance().isDataUploading(getParentFunId(), itemId)){
				onLaunchOfflineModifyActivity(item);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The default opens the fill screen with the item under data, unless the item is still
	 * uploading.
	 */
	protected void onLaunchOfflineModifyActivity(E item){
		String itemId = ((IDObject)item).getId();
		if(!OfflineManager.getInstance().isDataUploading(getParentFunId(), itemId)){
			Bundle b = new Bundle();
			b.putSerializable("data", (Serializable)item);
			launchFillActivityClass(b);
		}
	}
	
	protected Class<?> getFillActivityClass(){
		// Both screen classes come from the function configuration looked up by this activity's
		// function id.
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFillActivityClass();
	}
	
	protected Class<?> getDetailActivityClass(){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getDetailActivityClass();
	}
	
	public void launchDraftFillActivity(BaseItem draft){
		Bundle b = new Bundle();
		// Drafts travel under the key draft, unlike the data key used for normal edits.
		b.putSerializable("draft", draft);
		for(LaunchDraftFillActivityBundlePlugin p : getPlugins(LaunchDraftFillActivityBundlePlugin.class)){
			p.onHandleLaunchDraftFillActivityBundle(b);
		}
		launchFillActivityClass(b);
	}
	
	protected void launchDetailActivity(E item){
		// Does nothing when the function configuration gives no detail class.
		Class<?> detailClass = getDetailActivityClass();
		if(detailClass != null){
			Intent i = new Intent(this,detailClass);
			i.putExtra("data", (Serializable)item);
			startActivity(i);
		}
	}
	
	public final HashMap<String,String> buildHttpValues(){
		// The flag is set before the useFilterItem check. If the first call happens while
		// getParent is null, filter items are never built later.
		if(!mFilterItemsCreated){
			mFilterItemsCreated = true;
			if(useFilterItem()){
				ListFilterItemsCreator c = new ListFilterItemsCreatorImpl(this);
				mFilterItems.addAll(c.createListFilterItems());
			}
		}
		
		// Plugin-supplied values come first, so onBuildHttpValues can override any of them.
		HashMap<String,String> values = WUtils.buildHttpValuesByPlugin(this);
		onBuildHttpValues(values);
		return values;
	}
	
	public void onBuildHttpValues(HashMap<String,String> values){}

	@Override
	public List<FilterItem> getAllFilterItems() {
		return mFilterItems;
	}
	
	public boolean isFindInitValues(){
		// An empty filter list also counts as unchanged.
		for(FilterItem fi : mFilterItems){
			if(fi.isChanged()){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void setLookType(LookType lt) {
		mLookType = lt != null ? lt : new LookType.MeLookType();
	}
	
	public void refresh(HashMap<String, DataContext> dcs){
		// Add and draft sections are updated before the reload starts.
		updateAddAdapter();
		updateDraftAdapter(dcs);
		startRefresh();
	}
	
	protected void updateAddAdapter(){}
	
	/**
	 * Find results whose key is the look_range string are ignored. Any other entry with a
	 * non-empty id hides the draft section. For example, {look_range: X} leaves visibility to the
	 * look type, while {look_range: X, status: id 3} hides drafts. Null values or empty ids are
	 * skipped.
	 */
	protected void updateDraftAdapter(HashMap<String, DataContext> dcs){
		if(mDraftAdapter == null){
			return;
		}
		boolean bShow = true;
		HashMap<String,DataContext> mapFindResults = dcs;
		if(mapFindResults != null){	//有查看范围以外的查询条件时不显示草稿箱
			for(Map.Entry<String, DataContext> e : mapFindResults.entrySet()){
				if(!e.getKey().equals(getString(R.string.look_range))){
					DataContext r = e.getValue();
					if(r != null){
						if(!TextUtils.isEmpty(r.getId())){
							bShow = false;
							break;
						}
					}
				}
			}
		}
		if(bShow){
			mDraftHideable.setIsShow(mLookType.isContainMe());
		}else{
			mDraftHideable.setIsShow(false);
		}
		// Hiding or showing drafts changes whether the list is empty, so the no-result state is
		// re-checked.
		checkNoResult();
	}
	
	/**
	 * Shows the add row, returning one prebuilt view for every position instead of using
	 * convertView.
	 */
	protected static class AddAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public AddAdapter(Context context,String text){
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_simple_addbtn);
			TextView tvAdd = (TextView) mConvertView.findViewById(R.id.tvAdd); 
			tvAdd.setText(text);
			// Runs the afinal view injection on the inflated row.
			FinalActivity.initInjectedView(context, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Lets outside code supply the add row instead of the default text-based AddAdapter.
	 */
	public interface AddAdapterCreator{
		public HideableAdapter onCreateAddAdapter(ListItemActivity<?> activity);
	}
	
}

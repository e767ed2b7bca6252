/*
 * Describes one field of a form or detail screen and turns it into one or more InfoItem rows in an
 * InfoItemAdapter. Callers configure it through chained setters. These create an InfoItemBuilder
 * for row look and editing and a FillInfoBuilder for fill behaviour on demand. Subclasses then
 * produce rows in onBuildFillItem or onBuildInfoItem. The build methods register the item with the
 * activity and remember the adapter, which setIsShow and setCanFill later use to find rows by id;
 * a hide requested before that is stored and replayed after building. Values come back in through
 * updateFieldsItemValue, which turns Propertys or CustomFields into a DataContext for
 * activity.updateItem.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.InputFilter;
import android.text.TextWatcher;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity.InfoItemChildViewClickHandler;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillInfoBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.OfflineHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.TwoParamFillDataContextHttpValueProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemDisplayer;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.infoitem.displayer.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler.CustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FieldsItem{
	
	/**
	 * Collects row options; each setter stores one value and returns this for chaining, and
	 * onBuildInfoItem copies the values onto the InfoItem it builds.
	 */
	public static class InfoItemBuilder{
		
		/**
		 * Zero means no edit input type; onBuildInfoItem switches a fill row to an edit box only
		 * when this is non-zero.
		 */
		protected int mEditInputType;
		protected InputFilter[] mEditInputFilters;
		protected List<TextWatcher> mEditTextWatchers;
		/**
		 * -1 leaves the row's arrow untouched; any value of 0 or more is applied as the arrow
		 * resource, and in non-fill rows it takes precedence over mShowArrow.
		 */
		protected int mArrowResId = -1;
		protected boolean mShowArrow;
		/**
		 * Zero keeps the row's default name colour; only a non-zero id is applied.
		 */
		protected int mNameColorResId;
		protected Object mExtra;
		protected FillItemViewProvider mViewProvider;
		
		protected InfoItemUpdater mInfoItemUpdater;
		protected InfoItemChildViewClickHandler mInfoItemChildViewClickHandler;
		protected InfoItemDisplayer mInfoItemDisplayer;
		
		public InfoItemBuilder editInputType(int type){
    		mEditInputType = type;
    		return this;
    	}
		public InfoItemBuilder editInputFilters(InputFilter[] filters){
    		mEditInputFilters = filters;
    		return this;
    	}
		/**
		 * The list is created on first use, so it stays null for builders without watchers;
		 * watchers keep their add order and duplicates are not filtered.
		 */
		public InfoItemBuilder addEditTextWatcher(TextWatcher tw){
    		if(mEditTextWatchers == null){
    			mEditTextWatchers = new ArrayList<TextWatcher>();
    		}
    		mEditTextWatchers.add(tw);
    		return this;
    	}
		
		public InfoItemBuilder arrowResId(int resId){
    		mArrowResId = resId;
    		return this;
    	}
		public InfoItemBuilder showArrow(boolean show){
			mShowArrow = show;
			return this;
		}
        public InfoItemBuilder nameColorResId(int colorId){
        	mNameColorResId = colorId;
        	return this;
        }
        public InfoItemBuilder viewProvider(FillItemViewProvider viewProvider){
        	mViewProvider = viewProvider;
        	return this;
        }
        public InfoItemBuilder extra(Object obj){
        	mExtra = obj;
        	return this;
        }
        public InfoItemBuilder infoItemUpdater(InfoItemUpdater updater){
        	mInfoItemUpdater = updater;
        	return this;
        }
        public InfoItemBuilder infoItemChildViewClickHandler(InfoItemChildViewClickHandler handler){
        	mInfoItemChildViewClickHandler = handler;
        	return this;
        }
        public InfoItemBuilder infoItemDisplayer(InfoItemDisplayer displayer){
        	mInfoItemDisplayer = displayer;
        	return this;
        }
    };
	
	private String mName;
	private DataContext mDataContext;
	/**
	 * False marks the context as a preset value rather than a default, and buildFillItem then
	 * passes this id to activity.addIgoneDraftId.
	 */
	private boolean mDataContextIsDefault = true;
	private String mId;
	private boolean mCanFill = true;
	/**
	 * Extra rows that setIsShow shows and hides together with this item's own row; null until
	 * addShowHideItem is first called.
	 */
	private List<InfoItem> mShowHideItems;
	
	private InfoItemBuilder mInfoItemBuilder;
	private FillInfoBuilder mFillInfoBuilder;
	
	private boolean mNameChangeByCustomFields = true;
	private boolean mEmptyChangeByCustomFields = true;
	private CustomFields mCustomFields;
	
	/**
	 * Set when setIsShow(false) runs before an adapter is attached; the fill and detail build
	 * paths replay it once the rows exist.
	 */
	private boolean mIsInitHide;
	
	/**
	 * Adapter the rows were added to, set during building; while it is null, setIsShow and
	 * setCanFill only record state.
	 */
	private InfoItemAdapter mAdapter;
	
	private FieldsDataLoader mFieldsDataLoader;
	
	private ValuesDataContextCreator mDataContextCreator;
	
	private FieldsItem mChildFieldsItem;
	private FieldsItem mParentFieldsItem;
	private boolean mJustUseChildFields;
	
	public FieldsItem(String id){
		this(id,null);
	}
	
	public FieldsItem(String id,String name){
		mId = id;
		mName = name;
	}
	
	public FieldsItem setName(int resId){
		return setName(WUtils.getString(resId));
	}
	
	public FieldsItem setName(String name){
		mName = name;
		return this;
	}
	
	public FieldsItem setId(String id){
		mId = id;
		return this;
	}
	
	public FieldsItem setDataContext(DataContext dataContext){
		return setDataContext(dataContext, true);
	}
	
	public FieldsItem setDataContext(DataContext dataContext,boolean isDefault){
		mDataContext = dataContext;
		mDataContextIsDefault = isDefault;
		return this;
	}
	
	public FieldsItem setNameChangeByCustomFields(boolean nameChangeByCustomFields){
		mNameChangeByCustomFields = nameChangeByCustomFields;
		return this;
	}
	
	public boolean isNameChangeByCustomFields(){
		return mNameChangeByCustomFields;
	}
	
	public FieldsItem setEmptyChangeByCustomFields(boolean emptyChangeByCustomFields){
		mEmptyChangeByCustomFields = emptyChangeByCustomFields;
		return this;
	}
	
	public boolean isEmptyChangeByCustomFields(){
		return mEmptyChangeByCustomFields;
	}
	
	protected void addShowHideItem(InfoItem infoItem){
		if(mShowHideItems == null){
			mShowHideItems = new ArrayList<InfoItem>();
		}
		mShowHideItems.add(infoItem);
	}
	
	/**
	 * A null argument leaves the item unchanged; otherwise the field becomes optional unless
	 * is_must is true, and it takes the alias as its name before the subclass hook runs.
	 */
	public final FieldsItem setCustomFields(CustomFields customFields){
		if(customFields != null){
			mCustomFields = customFields;
			setCanEmpty(customFields.is_must == false).setName(customFields.getAlias());
			onSetFields(customFields);
		}
		return this;
	}
	
	/**
	 * Unlike setCustomFields, keeps the current name and empty rule and only stores the fields and
	 * calls onSetFields.
	 */
	public final FieldsItem setSystemFields(CustomFields customFields){
		if(customFields != null){
			mCustomFields = customFields;
			onSetFields(customFields);
		}
		return this;
	}
	
	protected void onSetFields(CustomFields customFields){}
	
	/**
	 * Links both ways so the child can reach this item through getParentFieldsItem; passing null
	 * clears only this side.
	 */
	public FieldsItem setChildFieldsItem(FieldsItem childItem){
		mChildFieldsItem = childItem;
		if(childItem != null)
			childItem.mParentFieldsItem = this;
		return this;
	}
	
	public FieldsItem setJustUseChildFields(boolean justUseChildFields){
		mJustUseChildFields = justUseChildFields;
		return this;
	}
	
	public boolean isJustUseChildFields(){
		return mJustUseChildFields;
	}
	
	public FieldsItem getChildFieldsItem(){
		return mChildFieldsItem;
	}
	
	public FieldsItem getParentFieldsItem(){
		return mParentFieldsItem;
	}
	
	public void buildChildFieldsItem(FieldsBaseActivity activity){
		if(mChildFieldsItem != null){
			onBuildChildFieldsItem(activity, mChildFieldsItem);
		}
	}
	
	public void onBuildChildFieldsItem(FieldsBaseActivity activity,FieldsItem fieldsItem){}
	
	/**
	 * The loader gets a back reference to this item and must not be null; its loadFieldsData runs
	 * when buildFillItem attaches the item.
	 */
	public FieldsItem setFieldsDataLoader(FieldsDataLoader loader){
		loader.mFieldsItem = this;
		mFieldsDataLoader = loader;
		return this;
	}
	
	public FieldsItem setValuesDataContextCreator(ValuesDataContextCreator creator){
		mDataContextCreator = creator;
		return this;
	}
	
	/**
	 * The same key pair serves for reading values back into a DataContext and for the HTTP value
	 * provider, so both agree on which properties hold id and name.
	 */
	public FieldsItem setTwoParamHttpProviderAndValuesDataCreator(String idKey,String nameKey){
		setValuesDataContextCreator(new TwoParamValuesDataContextCreator(idKey,nameKey));
		setHttpProvider(new TwoParamFillDataContextHttpValueProvider(idKey,nameKey));
		return this;
	}
	
	public FieldsItem setFillInfoBuilder(FillInfoBuilder builder){
		mFillInfoBuilder = builder;
		return this;
	}
	
    /**
     * Like the fill setters below, creates the FillInfoBuilder on demand so they can be called in
     * any order; a later setFillInfoBuilder replaces the builder and drops what they set.
     */
    public FieldsItem setCanEmpty(boolean canEmpty){
    	if(mFillInfoBuilder == null){
    		mFillInfoBuilder = new FillInfoBuilder();
    	}
    	mFillInfoBuilder.canEmpty(canEmpty);
    	return this;
    }
    
    public FieldsItem setHttpProvider(FillDataContextHttpValueProvider provider){
    	if(mFillInfoBuilder == null){
    		mFillInfoBuilder = new FillInfoBuilder();
    	}
    	mFillInfoBuilder.httpProvider(provider);
    	return this;
    }
    
    public FieldsItem setOfflineHttpValueProvider(OfflineHttpValueProvider httpValueProvider){
    	if(mFillInfoBuilder == null){
    		mFillInfoBuilder = new FillInfoBuilder();
    	}
    	mFillInfoBuilder.offlineHttpValueProvider(httpValueProvider);
    	return this;
    }
    
    public FieldsItem setLaunchProvider(InfoItemLaunchProvider launchProvider){
    	if(mFillInfoBuilder == null){
    		mFillInfoBuilder = new FillInfoBuilder();
    	}
    	mFillInfoBuilder.launchProvider(launchProvider);
    	return this;
    }
	
	public FieldsItem setInfoItemBuilder(InfoItemBuilder builder){
		mInfoItemBuilder = builder;
		return this;
	}
	
	public FieldsItem setInfoItemDisplayer(InfoItemDisplayer displayer){
		if(mInfoItemBuilder == null){
			mInfoItemBuilder = new InfoItemBuilder();
		}
		mInfoItemBuilder.infoItemDisplayer(displayer);
		return this;
	}
	
	public FieldsItem setInfoItemUpdater(InfoItemUpdater infoItemUpdater){
		if(mInfoItemBuilder == null){
			mInfoItemBuilder = new InfoItemBuilder();
		}
		mInfoItemBuilder.infoItemUpdater(infoItemUpdater);
		return this;
	}
	
	public FieldsItem setInfoItemViewProvider(FillItemViewProvider viewProvider){
		if(mInfoItemBuilder == null){
			mInfoItemBuilder = new InfoItemBuilder();
		}
		mInfoItemBuilder.viewProvider(viewProvider);
		return this;
	}
    
    /**
     * Stores the flag for rows built later and, if a row already exists in the adapter, updates
     * that row by id and redraws it.
     */
    public FieldsItem setCanFill(boolean canFill){
    	mCanFill = canFill;
    	if(mAdapter != null){
    		InfoItem info = mAdapter.findInfoItemById(getId());
    		if(info != null){
    			info.setCanFill(canFill);
    			mAdapter.notifyItemChanged(info);
    		}
    	}
    	return this;
    }
    
    public FieldsItem setUseEdit(){
    	// Passes a fixed non-zero input type, and any non-zero value makes fill rows editable.
    	return setUseEdit(131073);
    }
    
    public FieldsItem setUseEdit(int inputType){
    	if(mInfoItemBuilder == null){
			mInfoItemBuilder = new InfoItemBuilder();
		}
    	mInfoItemBuilder.editInputType(inputType);
    	return this;
    }
	
	/**
	 * Each call re-applies mDataContext as the default find result, so the latest setDataContext
	 * value is used even if the builder already existed.
	 */
	public FillInfoBuilder getFillInfoBuilder(){
		if(mFillInfoBuilder == null){
			mFillInfoBuilder = new FillInfoBuilder();
			if(mDataContext != null)
				mFillInfoBuilder.defaultFindResult(mDataContext);
		}else{
			if(mDataContext != null)
				mFillInfoBuilder.defaultFindResult(mDataContext);
		}
		return mFillInfoBuilder;
	}
	
	public InfoItemBuilder getInfoItemBuilder(){
		return mInfoItemBuilder;
	}
	
	public abstract void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter);
	
	/**
	 * Order matters: an intercepting plugin stops everything, including registration; the adapter
	 * is stored before the loader and onBuildFillItem run so their calls can find rows; the stored
	 * hide is replayed last, after the subclass has added its rows.
	 */
	public final FieldsItem buildFillItem(FillActivity activity,InfoItemAdapter adapter){
		final String id = getId();
		// Plugins are looked up by this item's id, and the first one that returns true ends the
		// build.
		for(FieldsItemIdInterceptActivityPlugin plugin:activity.getIdPlugins(getId(), FieldsItemIdInterceptActivityPlugin.class)){
			if(plugin.onInterceptBuildFieldsItem(id,FieldsItem.this)){
				return this;
			}
		}
		activity.addFieldsItem(this);
		mAdapter = adapter;
		if(mFieldsDataLoader != null){
			mFieldsDataLoader.loadFieldsData();
		}
		// Only a context set with isDefault false is kept out of drafts; defaults are not.
		if(mDataContext != null && !mDataContextIsDefault){
			activity.addIgoneDraftId(id);
		}
		onBuildFillItem(activity, adapter);
		if(mIsInitHide){
			setIsShow(false);
		}
		return this;
	}
	
	protected InfoItem buildFillInfoItem(ItemUIType uiType){
		// Uses the current fill flag, so a setCanFill made before building shapes the row.
		return buildInfoItem(uiType).setCanFill(mCanFill);
	}
	
	/**
	 * Each row from onBuildDetailItems is handed to manageInfoItemAdapter before all are added at
	 * once; an intercepted item adds nothing and returns an empty list.
	 */
	public final List<InfoItem> buildDetailItems(DetailActivity activity,InfoItemAdapter adapter){
		final String id = getId();
		for(FieldsItemIdInterceptActivityPlugin plugin:activity.getIdPlugins(id, FieldsItemIdInterceptActivityPlugin.class)){
			if(plugin.onInterceptBuildFieldsItem(id,FieldsItem.this)){
				return Collections.emptyList();
			}
		}
		mAdapter = adapter;
		List<InfoItem> list = new ArrayList<InfoItem>();
		activity.addFieldsItem(this);
		onBuildDetailItems(activity, list);
		for(InfoItem infoItem:list){
			activity.manageInfoItemAdapter(infoItem, adapter);
		}
		adapter.addAll(list);
		// Replayed only once the items are in the adapter, where findInfoItemById finds them.
		if(mIsInitHide){
			setIsShow(false);
		}
		return list;
	}
	
	public final List<InfoItem> buildInfoItems(BaseActivity activity,InfoItemAdapter adapter,ItemUIType uiType){
		List<InfoItem> list;
		// Detail activities take the detail path with its plugins and hide replay; any other
		// activity builds the rows directly, without intercept plugins or hide replay.
		if(activity instanceof DetailActivity){
			list = buildDetailItems((DetailActivity)activity, adapter);
		}else{
			mAdapter = adapter;
			list = buildInfoItems(activity, uiType);
			adapter.addAll(list);
		}
		return list;
	}
	
	protected void onBuildDetailItems(DetailActivity activity,List<InfoItem> list){
		onBuildInfoItem(activity, activity.getItemUIType(), list);
	}

	/**
	 * Builds rows without touching any adapter; the activity only records the item when it
	 * implements FieldsItemManageable.
	 */
	public final List<InfoItem> buildInfoItems(BaseActivity activity,ItemUIType uiType){
		if(activity instanceof FieldsItemManageable){
			((FieldsItemManageable)activity).addFieldsItem(this);
		}
		List<InfoItem> list = new ArrayList<InfoItem>();
		onBuildInfoItem(activity, uiType, list);
		return list;
	}
	
	protected void onBuildInfoItem(BaseActivity activity,ItemUIType uiType,List<InfoItem> list){
		// A null row is skipped, so an override of onBuildInfoItem(ItemUIType) that returns null
		// adds nothing.
		InfoItem item = buildInfoItem(uiType);
		if(item != null)
			list.add(item);
	}
	
	public final InfoItem buildInfoItem(ItemUIType uiType){
		return onBuildInfoItem(uiType);
	}
	
	/**
	 * Fill rows take edit and look options from the builder but no value; other row types are
	 * filled from mDataContext and get only updater, view provider, click handler, displayer and
	 * arrow options.
	 */
	protected InfoItem onBuildInfoItem(ItemUIType uiType){
		final InfoItem item = InfoItem.build(getId(),getName());
		if(uiType == ItemUIType.Fill || uiType == ItemUIType.FillVersion2){
			if(mInfoItemBuilder != null){
				item.editInputFilter(mInfoItemBuilder.mEditInputFilters)
					.editTextWatchers(mInfoItemBuilder.mEditTextWatchers)
					.extra(mInfoItemBuilder.mExtra)
					.infoItemUpdater(mInfoItemBuilder.mInfoItemUpdater)
					.displayer(mInfoItemBuilder.mInfoItemDisplayer)
					.childViewClickHandler(mInfoItemBuilder.mInfoItemChildViewClickHandler);
				// Example: after setUseEdit() the type is non-zero, so the row gets that type and
				// useEdit(true); with the default 0 it stays a plain row.
				if(mInfoItemBuilder.mEditInputType != 0)
					item.editInputType(mInfoItemBuilder.mEditInputType).useEdit(true);
				if(mInfoItemBuilder.mArrowResId >= 0){
					item.arrowResId(mInfoItemBuilder.mArrowResId);
				}
				if(mInfoItemBuilder.mNameColorResId != 0){
					item.nameColorResId(mInfoItemBuilder.mNameColorResId);
				}
				if(mInfoItemBuilder.mViewProvider != null){
					item.viewProvider(mInfoItemBuilder.mViewProvider);
				}
			}
		}else{
			item.update(mDataContext);
			if(mInfoItemBuilder != null){
				item.infoItemUpdater(mInfoItemBuilder.mInfoItemUpdater)
					.viewProvider(mInfoItemBuilder.mViewProvider)
					.childViewClickHandler(mInfoItemBuilder.mInfoItemChildViewClickHandler)
					.displayer(mInfoItemBuilder.mInfoItemDisplayer);
				// An explicit arrow resource wins; mShowArrow is only checked while mArrowResId is
				// still -1.
				if(mInfoItemBuilder.mArrowResId >= 0){
					item.arrowResId(mInfoItemBuilder.mArrowResId);
				}else if(mInfoItemBuilder.mShowArrow){
					item.showArrow(true);
				}
			}
		}
		return item;
	}

	/**
	 * Queues the item to be built later by the activity instead of building it now;
	 * addToBuildBottom uses the activity's bottom queue, and the overloads below queue it with a
	 * listener or a group.
	 */
	public FieldsItem addToBuild(FieldsBaseActivity activity){
		activity.addWaitFieldsItem(this);
		return this;
	}
	
	public FieldsItem addToBuildBottom(FieldsBaseActivity activity){
		activity.addWaitFieldsItemBottom(this);
		return this;
	}
	
	public FieldsItem addToBuild(CustomFieldsListener activity){
		activity.addWaitBuildFieldsItem(this);
		return this;
	}
	
	public FieldsItem addToBuild(InfoItemGroup group){
		group.addWaitBuildFieldsItem(this);
		return this;
	}
	
	/**
	 * With an adapter, shows or hides this item's own row, found by id, and every row from
	 * addShowHideItem. Without one, a hide is remembered for the build step, while a show does
	 * nothing and so does not cancel an earlier hide.
	 */
	public void setIsShow(boolean show){
		if(mAdapter != null){
			InfoItem info = mAdapter.findInfoItemById(getId());
    		if(info != null){
    			if(show){
    				mAdapter.showItem(info);
    			}else{
    				mAdapter.hideItem(info);
    			}
    		}
    		if(mShowHideItems != null){
    			for(InfoItem item:mShowHideItems){
    				if(show){
        				mAdapter.showItem(item);
        			}else{
        				mAdapter.hideItem(item);
        			}
    			}
    		}
		}else{
			if(!show)
				mIsInitHide = true;
		}
	}
	
	public final String getId(){
		return mId;
	}
	
	public final String getName(){
		return mName;
	}
	
	public ValuesDataContextCreator getValuesDataContextCreator(){
		return mDataContextCreator;
	}

	public DataContext buildDataContext(Propertys p) {
		// Returns null when no creator is set, which updateFieldsItemValue treats as nothing to
		// update.
		return mDataContextCreator == null ? null : mDataContextCreator.createDataContext(p);
	}
	
	/**
	 * Builds a money edit row: a decimal-style input type shared with buildNumberDecimalBuilder, a
	 * money displayer and a decimal text watcher.
	 */
	public static InfoItemBuilder buildEditPriceBuilder(){
		return new InfoItemBuilder().infoItemDisplayer(new MoneyInfoItemDisplayer())
				.editInputType(8194)
				.addEditTextWatcher(new EditNumberDecimalTextWatcher());
	}
	
	public static InfoItemBuilder buildNumberDecimalBuilder(){
		return new InfoItemBuilder().editInputType(8194)
				.addEditTextWatcher(new CheckNumberDecimalTextWatcher());
	}
	
	public CustomFields getCustomFields(){
		return mCustomFields;
	}
	
	protected boolean onUpdateFieldsItemValue(ItemUIType uiType,Propertys p){
		return false;
	}
	
	/**
	 * An override of onUpdateFieldsItemValue returns true to apply the value itself; otherwise the
	 * value goes through the creator and is applied only when a DataContext results.
	 */
	public final void updateFieldsItemValue(FieldsBaseActivity activity,ItemUIType uiType,Propertys p){
		if(!onUpdateFieldsItemValue(uiType, p)){
			DataContext dc = buildDataContext(p);
			if(dc != null)
				activity.updateItem(getId(), dc);
		}
	}
	
	protected boolean onUpdateCustomFieldsValue(FieldsBaseActivity activity,ItemUIType itemUIType,CustomFields fields){
		return false;
	}
	
	/**
	 * Unlike the Propertys overload, always calls updateItem, even with a null context from an
	 * override; fields must not be null because fields.val is read.
	 */
	public final void updateFieldsItemValue(FieldsBaseActivity activity,ItemUIType itemUIType,CustomFields fields){
		if(!onUpdateCustomFieldsValue(activity, itemUIType, fields)){
			DataContext dc = onCreateCustomFieldsDataContext(fields, fields.val,itemUIType);
			activity.updateItem(getId(), dc);
		}
	}
	
	public final DataContext createCustomFieldsDataContext(CustomFields fields,ItemUIType itemUIType){
		return onCreateCustomFieldsDataContext(fields, fields.val,itemUIType);
	}
	
	/**
	 * Uses the raw value for both DataContext arguments; for example, val "3" gives new
	 * DataContext("3","3").
	 */
	protected DataContext onCreateCustomFieldsDataContext(CustomFields fields,String val,ItemUIType itemUIType){
		DataContext dc = new DataContext(val,val);
		return dc;
	}

	public InfoItemAdapter getInfoItemAdapter() {
		return mAdapter;
	}
}

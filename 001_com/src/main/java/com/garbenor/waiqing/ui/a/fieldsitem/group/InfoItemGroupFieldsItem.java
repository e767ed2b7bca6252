/*
 * Manages a repeatable group of info items within a field list. On fill screens, onBuildFillItem
 * creates an InfoItemGroupAdapter and optional companion adapters that show or hide with the group
 * count, then registers a FillActivityPlugin. On detail screens, a DetailActivityPlugin rebuilds
 * the groups from loaded data. New groups reach the adapter only through InfoItemGroupBuilder: an
 * InfoItemGroupBuildListener fills it and then calls build(). The fill plugin shares mAdapter with
 * the field and handles edit mode, the delete and add tab buttons, empty checks and the delete
 * dialog. It also writes HTTP values whose ids contain a dash into a per-group JSON array under
 * "data".
 */
package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.SetBaseAdapter.ItemObserver;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.DetailActivity.UpdateUIActivityPlugin;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.CheckShowCancelFillDialogPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemEmptyCheckPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.InitValuePlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SetFindResultHandler;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemFinder;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.InfoItemGroupCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoItemGroupFieldsItem extends FieldsItem{

    /**
     * When true, onAttachActivity adds the finish button and, if the activity has a tab button
     * adapter, the delete and add-group tab buttons.
     */
    private boolean mAddBtn = true;
    /**
     * Selects whether groups load custom fields from the fill activity's getSubCustomFields() or
     * getCustomFields().
     */
    private boolean mIsSubCustomFields = true;
    /**
     * Together with activity.isEmptyAdd(), this makes onBuildFillItem ask the build listener for
     * initial groups through a default-mode builder.
     */
    private boolean mDefaultAdd;
    /**
     * Group count at or below which the delete tab button is disabled and a removal ends edit
     * mode; with the default of 1, a single remaining group blocks the delete tab button.
     */
    private int mMinGroupItemCount = 1;
    
    /**
     * These two texts also serve as tab button ids in onTabButtonClicked and setEnableItem, so
     * they need to differ for the add button to be reachable.
     */
    private String mAddGroupBtnText;
    private String mDeleteBtnText;
    private String mDeleteDialogMsg;
    
    /**
     * Replaced on every onBuildFillItem or onBuildDetailItems call and null before either runs;
     * getInfoItemGroups covers the null case.
     */
    private InfoItemGroupAdapter 			mAdapter;
    private InfoItemGroupBuildListener 		mBuildListener;
    /**
     * Shown only while the group adapter is empty, while mEmptyHideAdapter is shown only while it
     * has groups and starts hidden.
     */
    private HideableAdapter					mEmptyAddAdapter;
    private HideableAdapter					mEmptyHideAdapter;
    /**
     * When true and no empty-add adapter was set, onBuildFillItem creates an EmptyAddAdapter.
     */
    private boolean							mBuildDefaultEmptyAddAdapter;
    public InfoItemGroupFieldsItem(String id) {
        super(id);
    }
    
    /**
     * Each setter returns this so the field can be configured in one chained expression.
     */
    public InfoItemGroupFieldsItem setAddGroupBtnText(String text){
        mAddGroupBtnText = text;
        return this;
    }
    
    public InfoItemGroupFieldsItem setDeleteBtnText(String text){
        mDeleteBtnText = text;
        return this;
    }
    
    public InfoItemGroupFieldsItem setDeleteDialogMsg(String msg){
        mDeleteDialogMsg = msg;
        return this;
    }
    
    public InfoItemGroupFieldsItem setInfoItemGroupBuildListener(InfoItemGroupBuildListener l){
        mBuildListener = l;
        return this;
    }
	
	public InfoItemGroupFieldsItem setAddBtn(boolean bAdd){
	    mAddBtn = bAdd;
	    return this;
	}
	
	public InfoItemGroupFieldsItem setIsSubCustomFields(boolean b){
	    mIsSubCustomFields = b;
	    return this;
	}
	
	public InfoItemGroupFieldsItem setDefaultAdd(boolean b){
	    mDefaultAdd = b;
	    return this;
	}
	
	public InfoItemGroupFieldsItem setMinGroupItemCount(int minCount){
	    mMinGroupItemCount = minCount;
	    return this;
	}

	public InfoItemGroupFieldsItem setBuildDefaultEmptyAddAdapter(boolean b) {
		this.mBuildDefaultEmptyAddAdapter = b;
		return this;
	}
	
	public InfoItemGroupFieldsItem setEmptyAddAdapter(HideableAdapter adapter) {
		this.mEmptyAddAdapter = adapter;
		return this;
	}
	
	public InfoItemGroupFieldsItem setEmptyHideAdapter(HideableAdapter adapter) {
		this.mEmptyHideAdapter = adapter;
		return this;
	}
    
    @Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
	    final InfoItemGroupAdapter groupAdapter = new InfoItemGroupAdapter(activity);
		mAdapter = groupAdapter;
    	// A caller-supplied empty-add adapter takes precedence over the default one.
    	if(mEmptyAddAdapter == null && mBuildDefaultEmptyAddAdapter) {
    		mEmptyAddAdapter = new EmptyAddAdapter(activity);
    	}
    	// The empty-add adapter joins the section before groupAdapter and follows its count
    	// through an observer.
    	if(mEmptyAddAdapter != null) {
    		activity.addAdapterToSection(mEmptyAddAdapter);
    		groupAdapter.registerItemObserver(new ItemObserver() {
				@Override
				public void onItemCountChanged(SetBaseAdapter<?> adapter) {
					mEmptyAddAdapter.setIsShow(adapter.getCount()<=0);
				}
			});
    	}
    	
    	if(mEmptyHideAdapter != null) {
    		mEmptyHideAdapter.setIsShow(false);
    		groupAdapter.registerItemObserver(new ItemObserver() {
				@Override
				public void onItemCountChanged(SetBaseAdapter<?> adapter) {
					mEmptyHideAdapter.setIsShow(adapter.getCount()>0);
				}
			});
    	}
    	// This runs before the adapter joins the section and before the plugin exists, so the
    	// no-argument builder is used. Its build() adds groups without loading custom fields and
    	// without touching the null mFillPlugin; onInitValue loads their custom fields later.
    	if(mDefaultAdd && activity.isEmptyAdd()){
    		mBuildListener.onAddInfoItemGroup(new InfoItemGroupBuilder());
    	}
        activity.addAdapterToSection(groupAdapter);
        // The plugin constructor attaches its click listener and item observer to mAdapter, so it
        // must be created after mAdapter is assigned above.
        activity.registerPlugin(new FillActivityPlugin());
    }
	
	/**
	 * Uses the field's own build listener; see the overload for the plugin lookup.
	 */
	public void requestAdd(BaseActivity activity){
        requestAdd(activity, mBuildListener);
	}
	
    public void requestAdd(BaseActivity activity,InfoItemGroupBuildListener listener){
        // only the fill plugin registered by this field is used
        for(FillActivityPlugin ap : activity.getPlugins(FillActivityPlugin.class)){
            if(ap.getFieldsItem() != this){
                continue;
            }
            // If no matching plugin is registered, such as on a detail screen, the listener is
            // never called and nothing is added.
            listener.onAddInfoItemGroup(new InfoItemGroupBuilder(ap));
            return;
        }
	}
	
	public Collection<InfoItemGroupAdapter.InfoItemGroup> getInfoItemGroups(){
	    // Returns an empty list until one of the build methods has created an adapter.
	    return mAdapter == null ? Collections.<InfoItemGroupAdapter.InfoItemGroup>emptyList() : mAdapter.getAllItem();
	}
	
	public InfoItemGroupAdapter getAdapter(){
	    return mAdapter;
	}
	
	@Override
    protected void onBuildDetailItems(DetailActivity activity, List<InfoItem> iis) {
        // The creator is read before setValuesDataContextCreator(null) clears it on the field, so
        // only the plugin keeps it.
        activity.registerPlugin(new DetailActivityPlugin(getValuesDataContextCreator()));
        setValuesDataContextCreator(null);
        activity.addAdapterToSection(mAdapter = new InfoItemGroupAdapter(null));
    }
	
	/**
	 * On every UI update, clears the adapter and rebuilds one group per SubDataProtocol in the
	 * data context's object, loading each group's custom fields before adding it. Any exception,
	 * such as an object of the wrong type or a null list, is printed, and the groups added before
	 * it stay.
	 */
	private class DetailActivityPlugin extends ActivityPlugin<DetailActivity>
	    implements UpdateUIActivityPlugin<BaseItem>{

        private ValuesDataContextCreator mCreator;
	    
	    public DetailActivityPlugin(ValuesDataContextCreator creator){
	        mCreator = creator;
	    }
	    
        @Override
        public void onUpdateUI(BaseItem item) {
            // Created outside the try, so a failure in the creator propagates to the caller.
            DataContext dc = mCreator.createDataContext(item.mPropertys);
            try{
                // Clearing first keeps repeated updates from stacking duplicate groups.
                mAdapter.clear();
                @SuppressWarnings("unchecked")
                List<SubDataProtocol> datas = (List<SubDataProtocol>)dc.object;
                for(SubDataProtocol data : datas){
                    InfoItemGroup group = (InfoItemGroup)mBuildListener.onInitModifyInfoItemGroup(data);
                    ((DetailActivity)mActivity).getCustomFieldsHandler().loadCustomFields(data.getCustomFields(),
                            new InfoItemGroupCustomFieldsListener((FieldsBaseActivity) mActivity, group));
                    mAdapter.addItemWithoutAnim(group);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * onAddInfoItemGroup receives a builder; groups reach the adapter only when build() is called
     * on it. onInitModifyInfoItemGroup turns stored sub data into a group, both on detail screens
     * and when a fill screen restores a draft or modification.
     */
    public interface InfoItemGroupBuildListener{
	    public void onAddInfoItemGroup(InfoItemGroupBuilder builder);
	    @SuppressWarnings("rawtypes")
        public InfoItemGroup onInitModifyInfoItemGroup(SubDataProtocol data);
	}
    
    /**
     * Collects groups to add or delete and applies them in build(). The no-argument constructor
     * gives default-add mode without a fill plugin; the plugin constructor loads custom fields and
     * runs the empty check.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public class InfoItemGroupBuilder{
        List<InfoItemGroup>		mAddGroups = new ArrayList<InfoItemGroup>();
        List<InfoItemGroup> 	mDeleteGroups;
        Comparator<InfoItemGroup> mComparator;
        boolean                 mIsDefaultAdd;
        FillActivityPlugin 		mFillPlugin;
        
        public InfoItemGroupBuilder(){
            mIsDefaultAdd = true;
        }

        public InfoItemGroupBuilder(FillActivityPlugin ap){
            mFillPlugin = ap;
        }
        
        public InfoItemGroupBuilder addInfoItemGroup(InfoItemGroup group){
            mAddGroups.add(group);
            return this;
        }
        public InfoItemGroupBuilder addDeleteInfoItemGroup(InfoItemGroup group){
            if(mDeleteGroups == null){
                mDeleteGroups = new ArrayList<InfoItemGroup>();
            }
            mDeleteGroups.add(group);
            return this;
        }
        
        public InfoItemGroupBuilder setComparator(Comparator<InfoItemGroup> c){
            mComparator = c;
            return this;
        }
        
        // Returns the groups already in the adapter, not the pending ones in mAddGroups.
        public List<InfoItemGroup> getInfoItemGroups(){
            return mAdapter.getAllItem();
        }
        
        public boolean isDefaultAdd(){
            return mIsDefaultAdd;
        }
        
        // Default-add mode adds the groups as they are and returns early, skipping custom fields,
        // ordering, deletions and the empty check.
        public void build(){
            if(mIsDefaultAdd){
                for(InfoItemGroup g : mAddGroups){
                    mAdapter.addItemWithoutAnim(g);
                }
                return;
            }
            // Without a comparator, a batch of several groups is added without animation, while a
            // single group goes through addItem.
            if(mComparator == null){
                if(mAddGroups.size() > 1){
                    for(InfoItemGroup g : mAddGroups){
                        mFillPlugin.loadCustomFields(mFillPlugin.getCustomFields(), g);
                        mAdapter.addItemWithoutAnim(g);
                    }
                }else{
                    for(InfoItemGroup g : mAddGroups){
                        mFillPlugin.loadCustomFields(mFillPlugin.getCustomFields(), g);
                        mAdapter.addItem(g);
                    }
                }
            }else{
                // insert each group before the first existing group that sorts after it
                for(InfoItemGroup add : mAddGroups){
                    // Example: existing groups A(1), C(3) and B(2) added. compare(B,A) is not
                    // negative, so pos becomes 1; compare(B,C) < 0 inserts at 1, giving A, B, C. A
                    // group that sorts after all existing ones is appended. Because the test is
                    // strictly < 0, an equal group goes after its equals.
                    int pos = 0;
                    boolean bAdded = false;
                    mFillPlugin.loadCustomFields(mFillPlugin.getCustomFields(), add);
                    for(InfoItemGroup g : mAdapter.getAllItem()){
                        if(mComparator.compare(add, g) < 0){
                            bAdded = true;
                            mAdapter.addItemWithoutAnim(pos, add);
                            break;
                        }
                        pos++;
                    }
                    if(!bAdded){
                        mAdapter.addItemWithoutAnim(add);
                    }
                }
            }
            // removeInfoItemGroups runs the empty check itself, so each path checks exactly once.
            if(mDeleteGroups != null){
                mFillPlugin.removeInfoItemGroups(mDeleteGroups);
            }else{
                mFillPlugin.getActivity().checkInfoItemEmpty();
            }
        }
    }
    
    /**
     * Supplies the custom field entries of one stored group; restores use them to load and set
     * sub-field values.
     */
    public interface SubDataProtocol{
        public List<CustomFields> getCustomFields();
    }
	
    /**
     * Shows the field's name and a fill button that calls requestAdd with the field's build
     * listener.
     */
    private class EmptyAddAdapter extends SimpleViewAdapter {
    	
		private BaseActivity mActivity;

		public EmptyAddAdapter(BaseActivity activity) {
			super(R.layout.fields_group_empty_add);
			mActivity = activity;
			TextView tv = (TextView) findViewById(R.id.tvAdd);
			tv.setText(InfoItemGroupFieldsItem.this.getName());
			
			findViewById(R.id.btnFill).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestAdd(mActivity);
				}
			});
		}
	}
    
    /**
     * Connects the group adapter to the fill screen through its plugin hooks: the empty check, tab
     * buttons, finish and delete clicks, back handling, restoring from drafts, initial values, the
     * cancel dialog and HTTP value building.
     */
    private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements 
    FillActivity.FillFindResultToHttpValueProviderIntercepterPlugin,
    HttpParamActivityPlugin,OnClickListener,InfoItemEmptyCheckPlugin,
    ItemObserver,TabButtonClickActivityPlugin,CheckShowCancelFillDialogPlugin,
    SetFindResultHandler,InitValuePlugin{

        //自定义字段-子字段 在参数的名称
        protected String mIdKey = "group_id";
        
        /**
         * Holds one intercepter per group id, created the first time that group's sub-field is
         * built and then reused.
         */
        protected HashMap<String, GroupBuildHttpValuesIntercepter> mMapGroupIdToHttpValuesIntercepter
            = new HashMap<String, GroupBuildHttpValuesIntercepter>();
        
        /**
         * Stays null when mAddBtn is false; onEditModeChanged checks for that.
         */
        protected TextView 	mBtnFinish;
        
        public FillActivityPlugin(){
            mAdapter.setOnClickListener(this);
            mAdapter.registerItemObserver(this);
        }
        
        @Override
        public void onAttachActivity(FillActivity activity) {
            super.onAttachActivity(activity);
            
            // Registers this plugin as the empty checker under the field's id.
            activity.addInfoItemEmptyChecker(InfoItemGroupFieldsItem.this.getId(), false, this);
            
            if(mAddBtn){
                mBtnFinish = (TextView) WUtils.addTextButtonInRight(((FillActivity)mActivity).getBaseScreen(), R.string.finish);
                mBtnFinish.setOnClickListener(this);
                mBtnFinish.setBackgroundResource(R.drawable.nav_btn_red_60h);
                mBtnFinish.setPadding(WUtils.dipToPixel(8), 0, WUtils.dipToPixel(8), 0);
                SystemUtils.setTextColorResId(mBtnFinish, R.color.white);
                // Hidden until edit mode starts.
                mBtnFinish.setVisibility(View.GONE);
                TabButtonAdapter adapter = ((FillActivity)mActivity).getTabButtonAdapter();
                if(adapter != null){
                    adapter.addItem(mDeleteBtnText, R.drawable.tab_btn_delete);
                    // Sets the delete button's enabled state from the current count before the add
                    // button is added.
                    updateDeleteDetailBtn();
                    adapter.addItem(mAddGroupBtnText, R.drawable.tab_btn_plus);
                }
            }
        }
        
        @Override
        public void onInitValue() {
            // Covers every group already present, including those from the default add that
            // skipped custom fields.
            for(InfoItemGroup di : mAdapter.getAllItem()){
                ((FillActivity)mActivity).getCustomFieldsHandler().loadCustomFields(
                        mIsSubCustomFields ? ((FillActivity)mActivity).getSubCustomFields() : ((FillActivity)mActivity).getCustomFields(),
                        new InfoItemGroupCustomFieldsListener((FieldsBaseActivity) mActivity, di));
            }
        }
        
        public List<CustomFields> getCustomFields(){
            return mIsSubCustomFields ? ((FillActivity)mActivity).getSubCustomFields() : ((FillActivity)mActivity).getCustomFields();
        }
        
        public FillActivity getActivity(){
            return (FillActivity) mActivity;
        }
        
        private InfoItemGroupFieldsItem getFieldsItem(){
            return InfoItemGroupFieldsItem.this;
        }
        
        @Override
        public void onHandleFindResult(String id, DataContext result) {
            boolean setFindResultFromDraftOrModify = ((FillActivity)mActivity).isSetFindResultFromDraftOrModify();
            try{
                if(setFindResultFromDraftOrModify){
                    HashMap<String, String> ids = new HashMap<String, String>();
                    @SuppressWarnings("unchecked")
                    List<SubDataProtocol> datas = (List<SubDataProtocol>)result.object;
                    for(SubDataProtocol data : datas){
                        InfoItemGroup group = (InfoItemGroup)mBuildListener.onInitModifyInfoItemGroup(data);
                        String subId = group.getId();
                        
                        if(ids.put(subId, subId) != null){
                            throw new IllegalArgumentException("subId:"+subId+" is exists");
                        }
                        
                        // Custom fields are loaded before the group is added and before values are
                        // set, so each value goes to a sub-field the group already has.
                        loadCustomFields(getCustomFields(),group);
                        mAdapter.addItemWithoutAnim(group);
                        for(CustomFields cf : data.getCustomFields()){
                            setCustomFieldsValue(group,cf);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public boolean onBackPressed() {
            // In edit mode, back only leaves edit mode and reports the event as handled.
            boolean b = false;
            if(mAdapter.isEdit()){
                toggleEdit();
                b = true;
            }else{
                b = super.onBackPressed();
            }
            return b;
        }
        
        @SuppressWarnings("rawtypes")
        public void loadCustomFields(List<CustomFields> fields,InfoItemGroup di){
            ((FillActivity)mActivity).getCustomFieldsHandler().loadCustomFields(fields, 
                    new InfoItemGroupCustomFieldsListener((FieldsBaseActivity) mActivity, di));
        }
        
        public void setCustomFieldsValue(InfoItemGroup g,CustomFields cf){
            // Only fields marked custom-use get a value, keyed by the group's sub id built from
            // the field name.
            if(cf.isCustomUse()){
                ((FillActivity)mActivity).setCustomFieldsValue(cf, g.buildSubId(cf.name));
            }
        }
        
        @Override
        public boolean onCheckEmpty(FillActivity activity, DataContext fr) {
            // Reports true while in edit mode as well as when there are no groups.
            return mAdapter.isEdit() || mAdapter.getCount()<=0;
        }
        
        @Override
        public boolean onTabButtonClicked(TabButtonAdapter adapter,
                TabButtonInfo tbi) {
            boolean b = true;
            // The button id is compared against the configured texts; any other tab button returns
            // false.
            if(tbi.getId().equals(mDeleteBtnText)){
                toggleEdit();
            }else if(tbi.getId().equals(mAddGroupBtnText)){
                mBuildListener.onAddInfoItemGroup(new InfoItemGroupBuilder(this));
            }else{
                b = false;
            }
            return b;
        }

        @Override
        public void onClick(View v) {
            // Handles both the finish button and the delete icons in group rows; the row's group
            // comes from the view tag, and it is removed only on the positive dialog button.
            if(v == mBtnFinish){
                toggleEdit();
            }else if(v.getId() == R.id.ivDelete){
                final InfoItemGroup di = (InfoItemGroup) v.getTag();
                ((FillActivity)mActivity).showYesNoDialog(R.string.yes, R.string.no, mDeleteDialogMsg,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            removeInfoItemGroup(di);
                        }
                    }
                });
            }
        }
        
        /**
         * Flips the adapter's edit flag, then updates the title, the finders and the tab buttons
         * to match.
         */
        public void toggleEdit(){
            mAdapter.setIsEdit(!mAdapter.isEdit());
            onEditModeChanged();
        }

        /**
         * Example: min 1 and two groups; deleting one leaves count 1 <= 1, so edit mode ends.
         * Launch results whose ids start with the group id are dropped along with the group.
         */
        public void removeInfoItemGroup(InfoItemGroup di){
            mAdapter.removeItem(di);
            if(mAdapter.getCount() <= mMinGroupItemCount){
                mAdapter.setIsEdit(false);
                onEditModeChanged();
            }
            ((FillActivity)mActivity).removeInfoItemLaunchInfoResultAllStartWith(di.getId());
            ((FillActivity)mActivity).checkInfoItemEmpty();
        }
        
        /**
         * Removes all groups at once, clears each one's launch results, then applies the same
         * minimum-count rule as a single removal.
         */
        public void removeInfoItemGroups(Collection<InfoItemGroup> groups){
            mAdapter.removeAllItem(groups);
            for(InfoItemGroup g : groups){
                ((FillActivity)mActivity).removeInfoItemLaunchInfoResultAllStartWith(g.getId());
            }
            if(mAdapter.getCount() <= mMinGroupItemCount){
                mAdapter.setIsEdit(false);
                onEditModeChanged();
            }
            ((FillActivity)mActivity).checkInfoItemEmpty();
        }
        
        @Override
        public boolean onCheckShowCancelFillDialog() {
            // The cancel dialog is offered only once at least one group exists.
            return mAdapter.getCount()>0;
        }
        
        @Override
        public void onItemCountChanged(SetBaseAdapter<?> adapter) {
            // Keeps the delete tab button in step with each count change.
            updateDeleteDetailBtn(); 
        }
        
        /**
         * Entering edit mode hides the title's right view, shows the finish button and disables
         * every InfoItemFinder section adapter. Leaving reverses all three and runs the empty
         * check again.
         */
        public void onEditModeChanged(){
            if(mAdapter.isEdit()){
                View v = ((FillActivity)mActivity).getBaseScreen().getViewTitleRight();
                if(v != null){
                    v.setVisibility(View.GONE);
                }
                if(mBtnFinish != null){
                    mBtnFinish.setVisibility(View.VISIBLE);
                }
                
                for(BaseAdapter ba : ((FillActivity)mActivity).getInfoItemSectionAdapter().getAllSectionAdapter()){
                    if(ba instanceof InfoItemFinder){
                        InfoItemFinder finder = (InfoItemFinder) ba;
                        finder.setEnable(false);
                    }
                }
            }else{
                View v = ((FillActivity)mActivity).getBaseScreen().getViewTitleRight();
                if(v != null){
                    v.setVisibility(View.VISIBLE);
                }
                if(mBtnFinish != null){
                    mBtnFinish.setVisibility(View.GONE);
                }
                
                for(BaseAdapter ba : ((FillActivity)mActivity).getInfoItemSectionAdapter().getAllSectionAdapter()){
                    if(ba instanceof InfoItemFinder){
                        ((InfoItemFinder)ba).setEnable(true);
                    }
                }
                ((FillActivity)mActivity).checkInfoItemEmpty();
            }
            updateDeleteDetailBtn();
        }
        
        /**
         * Example with min 1: one group disables only delete, two enable all buttons; in edit mode
         * every tab button is disabled.
         */
        public void updateDeleteDetailBtn(){
            TabButtonAdapter tba = ((FillActivity)mActivity).getTabButtonAdapter();
            if(tba != null){
                if(mAdapter.isEdit()){
                    tba.setAllEnable(false);
                }else{
                    tba.setAllEnable(true);
                    if(mAdapter.getCount() <= mMinGroupItemCount){
                        tba.setEnableItem(mDeleteBtnText, false);
                    }
                }
            }
        }

        @Override
        public boolean onInterceptBuildHttpValue(String id,
                FillDataContextHttpValueProvider provider, DataContext result,
                Propertys p) {
            // sub field ids have the form "<groupId>-<fieldId>"
            int pos = id.indexOf("-");
            boolean handled = false;
            // pos > 0 skips ids without a dash and ids that start with one. The prefix ends at the
            // first dash, so group ids containing "-" never match.
            if(pos > 0){
                String detailId = id.substring(0, pos);
                JSONArray ja = p.getJSONArray("data");
                // The first sub-field seeds "data" with one object per group, in adapter order,
                // each holding its id under mIdKey.
                if(ja == null){
                    try{
                        ja = new JSONArray();
                        for(InfoItemGroup di : mAdapter.getAllItem()){
                            JSONObject jo = new JSONObject();
                            jo.put(mIdKey, di.getId());
                            ja.put(jo);
                        }
                        p.put("data", ja);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Example: id "g2-phone" with groups g1 and g2 gives detailId "g2", which uses
                // g2's intercepter. A prefix that matches no group returns false.
                for(InfoItemGroup di : mAdapter.getAllItem()){
                    if(di.getId().equals(detailId)){
                        GroupBuildHttpValuesIntercepter g = mMapGroupIdToHttpValuesIntercepter.get(detailId);
                        if(g == null){
                            g = new GroupBuildHttpValuesIntercepter("data", detailId);
                            mMapGroupIdToHttpValuesIntercepter.put(detailId, g);
                        }
                        g.onInterceptBuildHttpValues(id, provider, result, p);
                        handled = true;
                        break;
                    }
                }
            }
            return handled;
        }
        
        /**
         * Finds or appends this group's object in the named array, then lets the provider build
         * the value into that object instead of the top-level Propertys.
         */
        private class GroupBuildHttpValuesIntercepter{
            String mJsonArrayKey;
            String mGroupId;
            
            public GroupBuildHttpValuesIntercepter(String jsonArrayKey,String groupId){
                mJsonArrayKey = jsonArrayKey;
                mGroupId = groupId;
            }
            
            public boolean onInterceptBuildHttpValues(String id,
                    FillDataContextHttpValueProvider provider, DataContext result,
                    Propertys p) {
                JSONArray ja = p.getJSONArray(mJsonArrayKey);
                if(ja == null){
                    ja = new JSONArray();
                }
                JSONObject jo = null;
                // An entry that fails to read as an object is printed and skipped.
                for(int i=0,size=ja.length();i<size;++i){
                    try{
                        JSONObject joItem = ja.getJSONObject(i);
                        if(mGroupId.equals(WUtils.safeGetString(joItem, mIdKey))){
                            jo = joItem;
                            break;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if(jo == null){
                    try{
                        jo = new JSONObject();
                        jo.put(mIdKey, mGroupId);
                        ja.put(jo);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if(jo != null){
                    // The provider builds the value into this group's object rather than into the
                    // top-level Propertys.
                    provider.onBuildFillHttpValue(id, result, new Propertys(jo));
                }
                // Putting the array back also stores a newly created array that was not yet in p.
                p.put(mJsonArrayKey,ja);
                return true;
            }
        }

        @Override
        public void onAddHttpParam(HashMap<String, String> values) {
            
        }
    }
}
